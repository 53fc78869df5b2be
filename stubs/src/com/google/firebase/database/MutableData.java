// Stand-in for Firebase Realtime Database MutableData: the value a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.convert(value, valueType);
    }

    public void setValue(Object value) {
        this.value = ClassMapper.toPlain(value);
    }
}
