/*
 * Captures a snapshot of the running process's memory use and the device's build properties, and
 * carries it across Android Parcels and through Jackson JSON serialization. The public DeviceInfo
 * constructor creates a fresh Memory and Build, and each reads its values once; the getters then
 * return those fixed strings. A Parcel round trip works only because each writeToParcel and its
 * matching private Parcel constructor handle the fields in the same order. DeviceInfo writes Build
 * before Memory and reads them back in that same order.
 */
package com.amazon.geo.client.maps.feedback.model;

import android.os.Debug;
import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize
public class DeviceInfo implements Parcelable {

    /**
     * Both fields are assigned exactly once, in either constructor, and the getters hand out these
     * nested snapshots.
     */
    private final Memory memory;
    private final Build build;

    /**
     * Memory figures come from a single Debug.MemoryInfo query and are kept as strings, so JSON
     * and Parcel output carry text rather than numbers.
     */
    @JsonSerialize
    public static class Memory implements Parcelable {

        private final String nativeHeap;
        private final String gpuAndNativeLarge;
        private final String dalvik;
        private final String total;

        /**
         * Each construction queries the current process again, so two Memory objects made at
         * different times can hold different values.
         */
        public Memory() {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            // The PSS fields are ints, and Double.toString widens them to double, so a value of
            // 1234 is stored as "1234.0".
            this.nativeHeap = Double.toString(memInfo.nativePss);
            this.gpuAndNativeLarge = Double.toString(memInfo.otherPss);
            this.dalvik = Double.toString(memInfo.dalvikPss);
            this.total = Double.toString(memInfo.getTotalPss());
        }

        public String getNativeHeap() {
            return nativeHeap;
        }

        public String getGpuAndNativeLarge() {
            return gpuAndNativeLarge;
        }

        public String getDalvik() {
            return dalvik;
        }

        public String getTotal() {
            return total;
        }

        /**
         * Returns 0 because no file descriptors are written into the Parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in Memory(Parcel); swapping two lines
            // would silently swap the values on the receiving side.
            dest.writeString(nativeHeap);
            dest.writeString(gpuAndNativeLarge);
            dest.writeString(dalvik);
            dest.writeString(total);
        }

        /**
         * Android's Parcelable contract requires this static CREATOR, and createFromParcel
         * delegates to the private Parcel constructor.
         */
        public static final Parcelable.Creator<Memory> CREATOR = new Parcelable.Creator<Memory>() {
            public Memory createFromParcel(final Parcel in) {
                return new Memory(in);
            }

            public Memory[] newArray(final int size) {
                return new Memory[size];
            }
        };

        /**
         * Reads the four strings in the order writeToParcel wrote them; a field that was null when
         * written comes back as null.
         */
        private Memory(final Parcel parcel) {
            nativeHeap = parcel.readString();
            gpuAndNativeLarge = parcel.readString();
            dalvik = parcel.readString();
            total = parcel.readString();
        }
    }

    /**
     * Build copies the static android.os.Build constants, so every instance on one device holds
     * the same values.
     */
    @JsonSerialize
    public static class Build implements Parcelable {
        private final String releaseVersion;
        private final String device;
        private final String model;
        private final String product;
        private final String brand;
        private final String display;
        private final String cpu_abi;
        private final String cpu_abi2;
        private final String hardware;
        private final String id;
        private final String manufacturer;
        private final String type;
        private final String board;
        private final String bootLoader;
        private final String fingerPrint;
        private final String tags;

        /**
         * Reads the platform constants at construction; none of them are checked for null or empty
         * values.
         */
        public Build() {
            releaseVersion = android.os.Build.VERSION.RELEASE;
            device = android.os.Build.DEVICE;
            model = android.os.Build.MODEL;
            product = android.os.Build.PRODUCT;
            brand = android.os.Build.BRAND;
            display = android.os.Build.DISPLAY;
            cpu_abi = android.os.Build.CPU_ABI;
            cpu_abi2 = android.os.Build.CPU_ABI2;
            hardware = android.os.Build.HARDWARE;
            id = android.os.Build.ID;
            manufacturer = android.os.Build.MANUFACTURER;
            type = android.os.Build.TYPE;
            board = android.os.Build.BOARD;
            bootLoader = android.os.Build.BOOTLOADER;
            fingerPrint = android.os.Build.FINGERPRINT;
            tags = android.os.Build.TAGS;
        }

        public String getReleaseVersion() {
            return releaseVersion;
        }

        public String getBoard() {
            return board;
        }

        public String getBootLoader() {
            return bootLoader;
        }

        public String getBrand() {
            return brand;
        }

        public String getCpu_abi() {
            return cpu_abi;
        }

        public String getCpu_abi2() {
            return cpu_abi2;
        }

        public String getDevice() {
            return device;
        }

        public String getDisplay() {
            return display;
        }

        public String getFingerPrint() {
            return fingerPrint;
        }

        public String getHardware() {
            return hardware;
        }

        public String getId() {
            return id;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModel() {
            return model;
        }

        public String getProduct() {
            return product;
        }

        public String getTags() {
            return tags;
        }

        public String getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes sixteen strings in declaration order. A new field needs a write here and a
            // read at the same position in Build(Parcel).
            dest.writeString(releaseVersion);
            dest.writeString(device);
            dest.writeString(model);
            dest.writeString(product);
            dest.writeString(brand);
            dest.writeString(display);
            dest.writeString(cpu_abi);
            dest.writeString(cpu_abi2);
            dest.writeString(hardware);
            dest.writeString(id);
            dest.writeString(manufacturer);
            dest.writeString(type);
            dest.writeString(board);
            dest.writeString(bootLoader);
            dest.writeString(fingerPrint);
            dest.writeString(tags);
        }

        public static final Parcelable.Creator<Build> CREATOR = new Parcelable.Creator<Build>() {
            public Build createFromParcel(final Parcel in) {
                return new Build(in);
            }

            public Build[] newArray(final int size) {
                return new Build[size];
            }
        };

        /**
         * Mirrors writeToParcel field for field. Any difference in order shifts every later value
         * into the wrong field.
         */
        private Build(final Parcel parcel) {
            releaseVersion = parcel.readString();
            device = parcel.readString();
            model = parcel.readString();
            product = parcel.readString();
            brand = parcel.readString();
            display = parcel.readString();
            cpu_abi = parcel.readString();
            cpu_abi2 = parcel.readString();
            hardware = parcel.readString();
            id = parcel.readString();
            manufacturer = parcel.readString();
            type = parcel.readString();
            board = parcel.readString();
            bootLoader = parcel.readString();
            fingerPrint = parcel.readString();
            tags = parcel.readString();
        }
    }

    /**
     * Takes both snapshots at the moment of construction; a parceled copy keeps the sender's
     * values instead of taking new ones.
     */
    public DeviceInfo() {
        memory = new Memory();
        build = new Build();
    }

    public Memory getMemory() {
        return memory;
    }

    public Build getBuild() {
        return build;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class and then its contents; Build goes first to
        // match the reads in DeviceInfo(Parcel).
        dest.writeParcelable(build, flags);
        dest.writeParcelable(memory, flags);
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(final Parcel in) {
            return new DeviceInfo(in);
        }

        public DeviceInfo[] newArray(final int size) {
            return new DeviceInfo[size];
        }
    };

    private DeviceInfo(final Parcel parcel) {
        // The class loader lets the Parcel resolve the nested class when reading; the order must
        // match writeToParcel.
        build = parcel.readParcelable(Build.class.getClassLoader());
        memory = parcel.readParcelable(Memory.class.getClassLoader());
    }
}
