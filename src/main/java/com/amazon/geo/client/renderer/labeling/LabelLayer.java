package com.amazon.geo.client.renderer.labeling;

import android.graphics.Bitmap;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.renderer.math.Vector3d;
import com.amazon.geo.server.maps.data.Icons;
import com.amazon.geo.server.maps.export.TexPrecision;
import com.amazon.geo.server.maps.layers.labels.Labels;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class manages adding the various labels in the globe application.
 */
public class LabelLayer {
	/**
	 * Dedup IDs span 1 to 100 inclusive, and NO_DEDUPING_DEDUP_ID is 0, just below that range. No
	 * bound is checked before an ID reaches the label model.
	 */
	public static final int MIN_DEDUPING_DEDUP_ID = 1;
	public static final int MAX_DEDUPING_DEDUP_ID = 100;
	public static final int NO_DEDUPING_DEDUP_ID = 0;

	// These are the bounds of the dynamic labels allowed.
	public static final int BASE_DYNAMIC_LABEL_PRIORITY = 20001;
	/**
	 * Inclusive range: 25000 - 20001 + 1 gives 5000 dynamic priorities. The add methods here do
	 * not enforce it.
	 */
	public static final int MAX_DYNAMIC_LABEL_PRIORITY = 25000;

	/**
	 * Bounds for setLabelScaleFactor. Nothing in Java clamps or checks the value passed.
	 */
	public static final float MIN_LABEL_SCALE_FACTOR = 0.5f;
	public static final float DEFAULT_LABEL_SCALE_FACTOR = 1.0f;
	public static final float MAX_LABEL_SCALE_FACTOR = 2.5f;
	
	/**
	 * Takes an id returned by addLabel or its wrappers, or a clone id from Label.cloneLabel.
	 */
	@ThreadSafe
	public static native void removeLabel(long labelId, boolean releaseRef);

	/**
	 * Adds a windsock label, made of a staff, a banner and an endcap icon, to the
	 * LabelLayer, to be rendered near the given location.
	 * 
	 * The calling application should keep track of the label ids, and is responsible
	 * for calling removeLabel appropriately.
	 * 
	 * @param position world position of the label
	 * @param staffImg bitmap of label
	 * @param renderedStaffWidthScreen the width at which to display the label
	 * @param renderedStaffHeightScreen the height at which to display the label
	 * @param bannerImg bitmap of label
	 * @param renderedBannerWidthScreen the width at which to display the label
	 * @param renderedBannerHeightScreen the height at which to display the label
	 * @param endcapImg bitmap of label
	 * @param renderedEndcapWidthScreen the width at which to display the label
	 * @param renderedEndcapHeightScreen the height at which to display the label
	 * @param endcapVerticalFlipEnabled whether to flip the endcap vertically
	 * @param labelPaddingX horizontal padding of the label
	 * @param labelPaddingY vertical padding of the label; reduced by one before use
	 * @param labelPriority rank of the label
	 * @param labelBufferScreen the distance from this label to other labels
	 * @param dedupId deduplication ID of the label
	 * @param detail detail value passed to the native layer
	 * @param renderOrder render order of the label
	 * @return the id of the added label
	 */
	@ThreadSafe
	public static long addWindsockLabel(Vector3d position,
			Bitmap staffImg, int renderedStaffWidthScreen, int renderedStaffHeightScreen,
			Bitmap bannerImg, int renderedBannerWidthScreen, int renderedBannerHeightScreen,
			Bitmap endcapImg, int renderedEndcapWidthScreen, int renderedEndcapHeightScreen, 
			boolean endcapVerticalFlipEnabled,
			float labelPaddingX, float labelPaddingY, int labelPriority, int labelBufferScreen,
			final int dedupId, final int detail, final int renderOrder) {

		// Image conversions: the native side expects ARGB_8888 pixels.
		if (staffImg.getConfig() != Bitmap.Config.ARGB_8888) {
			// copy yields a new ARGB_8888 bitmap and leaves the caller's bitmap unchanged. Later
			// width and height reads use the copy.
			staffImg = staffImg.copy(Bitmap.Config.ARGB_8888, false);
		}
		// getByteCount covers every row; for example, a 32x48 ARGB_8888 bitmap usually gives
		// 32*48*4 = 6144 bytes, which is what copyPixelsToBuffer writes.
		ByteBuffer staffImageBytes = ByteBuffer.allocate(staffImg.getByteCount());
		staffImg.copyPixelsToBuffer(staffImageBytes);

		if (bannerImg.getConfig() != Bitmap.Config.ARGB_8888) {
			bannerImg = bannerImg.copy(Bitmap.Config.ARGB_8888, false);
		}
		ByteBuffer bannerImageBytes = ByteBuffer.allocate(bannerImg.getByteCount());
		bannerImg.copyPixelsToBuffer(bannerImageBytes);
		
		if (endcapImg.getConfig() != Bitmap.Config.ARGB_8888) {
		  endcapImg = endcapImg.copy(Bitmap.Config.ARGB_8888, false);
	  }
		ByteBuffer endcapImageBytes = ByteBuffer.allocate(endcapImg.getByteCount());
		endcapImg.copyPixelsToBuffer(endcapImageBytes);

		// The reduced value is shared by all three icons, so 4.0 becomes 3.0. labelPaddingX is
		// used as given.
		labelPaddingY -= 1;

		// Build the label model: a label with three icons.
		Labels.Label lb = Labels.Label.newBuilder()
				.setX(position.x)
				.setY(position.y)
				.setType(Labels.Label.Type.Windsock)
				.setRank(labelPriority)
				.setBuffer(labelBufferScreen)
				.setText("Windsock: " + position.toString())
		        .setProfile("<windsock>")
				.setRawTextHash(dedupId)
				.setDedupId(dedupId)
				.setEndcapVerticalFlipEnabled(endcapVerticalFlipEnabled)
				
				// Staff icon.
				.addIcon(Icons.Icon.newBuilder()
						.setType(Icons.Icon.Type.Atlas)
						.setU0(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
						.setU1(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
						.setV0(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
						.setV1(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
						.setIconWidthScreen(renderedStaffWidthScreen)
						.setIconHeightScreen(renderedStaffHeightScreen)
						.setPaddingX(labelPaddingX)
						.setPaddingY(labelPaddingY))
						
				// Banner icon.
				.addIcon(Icons.Icon.newBuilder()
		                .setType(Icons.Icon.Type.Atlas)
		                .setU0(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
		                .setU1(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
		                .setV0(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
		                .setV1(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
		                .setIconWidthScreen(renderedBannerWidthScreen)
		                .setIconHeightScreen(renderedBannerHeightScreen)
		                .setPaddingX(labelPaddingX)
		                .setPaddingY(labelPaddingY))

		        // Endcap icon.
		        .addIcon(Icons.Icon.newBuilder()
		                .setType(Icons.Icon.Type.Atlas)
		                .setU0(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
		                .setU1(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
		                .setV0(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
		                .setV1(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
		                .setIconWidthScreen(renderedEndcapWidthScreen)
		                .setIconHeightScreen(renderedEndcapHeightScreen)
		                .setPaddingX(labelPaddingX)
		                .setPaddingY(labelPaddingY))
				.build();

		// Serialise the model, prefixed by its little-endian length, for the native side.
		int labelSerLen = lb.getSerializedSize();

		// Four extra bytes hold the int length prefix. For example, a 120-byte model needs a
		// 124-byte buffer, which is then filled exactly, so array() carries no trailing bytes. In
		// the model above, each icon's V runs from 1 to 0 while U runs from 0 to 1.
		ByteBuffer labelByteBuffer = ByteBuffer.allocate(labelSerLen + 4); 
		// Byte order must be set before putInt, or the length is written big-endian.
		labelByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		labelByteBuffer.putInt(labelSerLen);
		// toByteArray returns getSerializedSize bytes, so this fills the rest of the buffer.
		labelByteBuffer.put(lb.toByteArray());

		// The image, width and height arrays are parallel and follow the icon order: staff,
		// banner, endcap. Reordering one array without the others mismatches the images. Widths
		// and heights here are bitmap pixel sizes, not the rendered screen sizes in the model. Z
		// is neither set in the model nor passed here, and no tag is given.
		return addLabel(
				position.x,
				position.y,
				labelByteBuffer.array(),
				new byte[][] { staffImageBytes.array(), bannerImageBytes.array(), endcapImageBytes.array() },
						new int[] { staffImg.getWidth(), bannerImg.getWidth(), endcapImg.getWidth() },
						new int[] { staffImg.getHeight(), bannerImg.getHeight(), endcapImg.getHeight() }, 
								detail, renderOrder, null);
	}
  
	/**
	 * Adds an icon-only label to the LabelLayer, to be rendered near the given location.
	 * 
	 * Once labels begin colliding with other existing labels, the priority decides
	 * which label is shown.
	 * 
	 * The calling application should keep track of the label ids, and is responsible
	 * for calling removeLabel appropriately.
	 * 
	 * @param position world position of the label
	 * @param icon bitmap of the label
	 * @param labelPaddingX horizontal padding of the label
	 * @param labelPaddingY vertical padding of the label
	 * @param labelPriority rank of the label
	 * @param labelBufferScreen the distance from this label to other labels
	 * @param dedupId deduplication ID of the label
	 * @param detail detail value passed to the native layer
	 * @param renderOrder render order of the label
	 * @param tag tag passed to the native layer
	 * @return the id of the added label
	 */
	@ThreadSafe
	public static long addIconLabel(Vector3d position, Bitmap icon, 
			float labelPaddingX, float labelPaddingY,
			int labelPriority, int labelBufferScreen,
			final int dedupId, final int detail, final int renderOrder,
			final String tag) {
		
		// Image conversions: the native side expects ARGB_8888 pixels.
		if (icon.getConfig() != Bitmap.Config.ARGB_8888) {
			// Same conversion as the windsock path. icon then refers to the copy, so its size is
			// read from the copy below.
			icon = icon.copy(Bitmap.Config.ARGB_8888, false);
		}
		ByteBuffer imageBytes = ByteBuffer.allocate(icon.getByteCount());
		icon.copyPixelsToBuffer(imageBytes);
		
		// Build the label model: a label with one icon.
		Labels.Label lb = Labels.Label.newBuilder()
				.setX(position.x)
				.setY(position.y)
				.setZ(position.z)
				.setType(Labels.Label.Type.LineIcon)
				.setRank(labelPriority)
				.setBuffer(labelBufferScreen)
		        .setProfile("<iconlabel>")
				.setRawTextHash(dedupId)
				.setDedupId(dedupId)
				
				// The icon, taken from the attached image bytes.
				.addIcon(Icons.Icon.newBuilder()
						.setType(Icons.Icon.Type.Atlas)
						.setU0(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
						.setU1(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
						.setV0(TexPrecision.SHORT_VERY_HIGH.quantize(1.0f))
						.setV1(TexPrecision.SHORT_VERY_HIGH.quantize(0.0f))
						.setIconWidthScreen(icon.getWidth())
						.setIconHeightScreen(icon.getHeight())
						.setPaddingX(labelPaddingX)
						.setPaddingY(labelPaddingY))
				.build();

				// Serialise the model, prefixed by its little-endian length, for the native side.
				int labelSerLen = lb.getSerializedSize();
				
				// Same layout as addWindsockLabel: a 4-byte little-endian length, then the model
				// bytes.
				ByteBuffer labelByteBuffer = ByteBuffer.allocate(labelSerLen + 4); 
				labelByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				labelByteBuffer.putInt(labelSerLen);
				labelByteBuffer.put(lb.toByteArray());
				
				// One-element arrays for the single icon. Here the model's screen size equals the
				// bitmap size, and Z goes only into the model, not into this call.
				return addLabel(
						position.x,
						position.y,
						labelByteBuffer.array(),
						new byte[][]{ imageBytes.array() },
					            new int[] { icon.getWidth() },
					            new int[] { icon.getHeight() }, 
					            detail, 
					            renderOrder, tag);
	}
	
	
	/**
	 * Internal label add logic.
	 * 
	 * @param worldX X coordinate in world space.
	 * @param worldY Y coordinate in world space.
	 * @param labelBytes length-prefixed serialised Label object
	 * @param imageBytes image data 
	 * @param imageWidths widths of the images
	 * @param imageHeights heights of the images
	 * @param detail detail value
	 * @param renderOrder render order of the label
	 * @param tag tag of the label, may be null
	 * @return the id of the added label
	 */
	@ThreadSafe
	public static native long addLabel(
			double worldX, double worldY, 
			byte[] labelBytes,
			byte[][] imageBytes, int[] imageWidths, int[] imageHeights, 
			final int detail, final int renderOrder, final String tag);
	
	@ThreadSafe
	public static native long addOcclusionBox(int tileX, int tileY, float min1, float min2, float max1, float max2);
	
	@ThreadSafe
	public static native long addOcclusionBoxWorld(int tileX, int tileY, double labelX, double labelY, float labelWidth, float labelHeight);

	@ThreadSafe
	public static native void removeOcclusionBox(long occlusionBoxID);

	/**
	 * Change the bounds of an occlusion box.
	 * See {@link #addOcclusionBox}.
	 * @param occlusionBoxID
	 * @param min1
	 * @param min2
	 * @param max1
	 * @param max2
	 */
	@ThreadSafe
	public static native void setOcclusionBoxBounds(long occlusionBoxID, float min1, float min2, float max1, float max2);

	/**
	 * Sets whether to only show routing labels.
	 * 
	 * @param setOnlyShowNav sets whether to only render routing labels.
	 */
	@ThreadSafe
	public static native void setOnlyShowRoutingLabels(boolean setOnlyShowNav);

	/**
	 * Sets whether to only show satellite view labels.
	 * 
	 * @param setOnlyShowSatelliteLabels sets whether to only render satellite view labels
	 */
	@ThreadSafe
	public static native void setOnlyShowSatelliteLabels(boolean setOnlyShowSatelliteLabels);

	/**
	 * Sets whether labels are close to the route path.
	 * @param isLabelCloseToRoutePath bool of whether the label is close to the route
	 */
	@ThreadSafe
	public static native void setLabelCloseToRoutePath(boolean isLabelCloseToRoutePath);

	/**
	 * Sets whether or not core should collision detect the route path.
	 * @param shouldCollisionDetect 
	 */
	@ThreadSafe
	public static native void setCollisionDetectRoutePath(boolean shouldCollisionDetect);

	/**
	 * Set the label general scale factor
	 * should be between {@code MIN_LABEL_SCALE_FACTOR} and {@code MAX_LABEL_SCALE_FACTOR}
	 * @param scaleFactor
	 */
	@ThreadSafe
	public static native void setLabelScaleFactor(float scaleFactor);

	/**
	 * Setter for removal of labels with vertical layout.
	 * @param removeVerticalLabels
	 */
	@ThreadSafe
	public static native void setRemoveVerticalLabels(boolean removeVerticalLabels);

}
