package com.amazon.geo.client.maps.util;

/**
 * A helper class for validating values
 * 
 * @param <F> the class of the failure cause
 * @param <S> the class of the success value
 */
public abstract class Validation<F, S> {
    /**
     * The private constructor limits subclasses to the nested Success and Fail.
     */
    private Validation() {
    }

    /**
     * @return the failure cause. null if there is no failure.
     */
    public abstract F getFail();

    /**
     * @return the success value. null if there is no success.
     */
    public abstract S getSuccess();

    /**
     * @return true if this is successful
     */
    public abstract boolean isSuccess();

    /**
     * @return true if this has failed
     */
    public boolean isFail() {
        // This is always the negation of isSuccess().
        return !isSuccess();
    }

    /**
     * @param s the success value
     * @return a new Success instance with the success value
     */
    public static <FT, ST> Validation<FT, ST> success(ST s) {
        // A null success value is allowed, so getSuccess() returning null does not by itself mean
        // failure; check isSuccess() instead.
        return new Success<FT, ST>(s);
    }

    /**
     * @param f the failure cause
     * @return a new Fail instance with the failure cause
     */
    public static <FT, ST> Validation<FT, ST> fail(FT f) {
        // A null cause is allowed too, so getFail() returning null does not prove success.
        return new Fail<FT, ST>(f);
    }

    private static final class Success<FT, ST> extends Validation<FT, ST> {
        private final ST s;

        public Success(ST s) {
            this.s = s;
        }

        @Override
        public FT getFail() {
            return null;
        }

        @Override
        public ST getSuccess() {
            return s;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }
    }

    /**
     * Use {@link Validation#success(Object)} and {@link Validation#fail(Object)}
     * methods to create instances of this class.
     * 
     * @param <FT> the class of the failure cause
     * @param <ST> the class of the success value
     */
    public static final class Fail<FT, ST> extends Validation<FT, ST> {
        private final FT f;

        /**
         * This constructor is public, but Validation's private constructor means no other subclass
         * can exist.
         */
        public Fail(FT f) {
            this.f = f;
        }

        @Override
        public FT getFail() {
            return f;
        }

        @Override
        public ST getSuccess() {
            return null;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }
    }

}
