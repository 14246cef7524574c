/*
 * Exposes the setters of ProtectedUnPeekLiveData as public overrides that pass straight to the
 * parent, and adds a Builder that creates an instance with its allowNullValue flag preset.
 */
package com.vivo.accessibility.hear.viewmodel.unpeeklivedate;

public class UnPeekLiveData<T> extends ProtectedUnPeekLiveData<T> {

    public UnPeekLiveData() {
        super();
    }

    public UnPeekLiveData(T value) {
        super(value);
    }


    @Override
    public void postValue(T value) {
        super.postValue(value);
    }


    @Override
    public void setValue(T value) {
        super.setValue(value);
    }


    /**
     * 内部类方式实现
     */
    public static class Builder<T> {
        public boolean allowNullValue;

        /**
         * Copies the builder's flag onto a new empty instance; call setAllowNullValue before
         * create(), since later builder changes do not reach instances already created.
         */
        public UnPeekLiveData<T> create() {
            UnPeekLiveData<T> liveData = new UnPeekLiveData<>();
            liveData.allowNullValue = allowNullValue;
            return liveData;
        }

        public Builder<T> setAllowNullValue(boolean allowNullValue) {
            this.allowNullValue = allowNullValue;
            return this;
        }
    }


}
