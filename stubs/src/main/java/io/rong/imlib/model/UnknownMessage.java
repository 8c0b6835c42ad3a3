// Stand-in for the IM library's content of a type the receiver has no class for: the object name it
// was sent under and its encoded bytes, as they came.
package io.rong.imlib.model;

import android.os.Parcel;

public class UnknownMessage extends MessageContent {
    private final String objectName;
    private final byte[] data;

    public UnknownMessage(String objectName, byte[] data) {
        this.objectName = objectName;
        this.data = data;
    }

    public String getObjectName() {
        return objectName;
    }

    @Override
    public byte[] encode() {
        return data.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectName);
        dest.writeByteArray(data);
    }
}
