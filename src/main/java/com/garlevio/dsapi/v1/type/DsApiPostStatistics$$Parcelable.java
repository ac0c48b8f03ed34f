/*
 * Converts DsApiPostStatistics objects to and from an Android Parcel through the Parceler runtime.
 * The wrapper holds one instance. writeToParcel passes it to the static write with a fresh
 * IdentityCollection, and Android's CREATOR calls the static read with another fresh collection to
 * rebuild it. Both statics begin with an integer identity key and emit the fields only the first
 * time an instance is met, so read and write must keep the same field order and the same width for
 * each field.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostStatistics$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostStatistics>
{

    /**
     * The wrapped instance, set by the constructor and returned as is by getParcel.
     */
    private DsApiPostStatistics dsApiPostStatistics$$1;
    /**
     * Android looks up this public static CREATOR field by name to unmarshal the wrapper, so every
     * Parcelable needs it.
     */
    public static final android.os.Parcelable.Creator<DsApiPostStatistics$$Parcelable> CREATOR = new Creator();

    public DsApiPostStatistics$$Parcelable(DsApiPostStatistics dsapipoststatistics)
    {
        dsApiPostStatistics$$1 = dsapipoststatistics;
    }

    /**
     * Reads one instance from the current Parcel position. The collection returns an object that
     * was already built when the same key appears again in this pass.
     */
    public static DsApiPostStatistics read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i))
        {
            // A key that is known but still only reserved means that object is in the middle of
            // being read. The runtime treats this as an instance loop and throws.
            if (identitycollection.isReserved(i))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (DsApiPostStatistics)identitycollection.get(i);
            }
        } else
        {
            // The empty object is registered under a reserved slot before any field is read. It is
            // stored under the stream key i only after all fields are filled.
            int j = identitycollection.reserve();
            DsApiPostStatistics dsapipoststatistics = new DsApiPostStatistics();
            identitycollection.put(j, dsapipoststatistics);
            dsapipoststatistics.shareCount = parcel.readLong();
            dsapipoststatistics.commentLikeCount = parcel.readLong();
            dsapipoststatistics.clickCount = parcel.readLong();
            dsapipoststatistics.viewedCount = parcel.readLong();
            // This is the only int among the counters. It must stay readInt to match writeInt in
            // write, or every later field would be read from the wrong offset.
            dsapipoststatistics.totalInAppShareCount = parcel.readInt();
            dsapipoststatistics.likeCount = parcel.readLong();
            dsapipoststatistics.impressionCount = parcel.readLong();
            dsapipoststatistics.reactionCount = parcel.readLong();
            dsapipoststatistics.trackingId = parcel.readString();
            dsapipoststatistics.commentCount = parcel.readLong();
            // From here on, a later occurrence of key i in the same Parcel returns this same
            // instance instead of reading the fields again.
            identitycollection.put(i, dsapipoststatistics);
            return dsapipoststatistics;
        }
    }

    /**
     * Writes either a back-reference key or a full record. Example: writing one object twice with
     * the same collection emits its new key, eight longs, one int and one string the first time,
     * and only that key as a single int the second time.
     */
    public static void write(DsApiPostStatistics dsapipoststatistics, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(dsapipoststatistics);
        // getKey returns -1 for an object not yet in the collection. Any other value means the
        // object was already written in this pass.
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // put registers the object and returns its new key. The key is written before the
            // fields so that read can recognise repeats.
            parcel.writeInt(identitycollection.put(dsapipoststatistics));
            parcel.writeLong(dsapipoststatistics.shareCount);
            parcel.writeLong(dsapipoststatistics.commentLikeCount);
            parcel.writeLong(dsapipoststatistics.clickCount);
            parcel.writeLong(dsapipoststatistics.viewedCount);
            parcel.writeInt(dsapipoststatistics.totalInAppShareCount);
            parcel.writeLong(dsapipoststatistics.likeCount);
            parcel.writeLong(dsapipoststatistics.impressionCount);
            parcel.writeLong(dsapipoststatistics.reactionCount);
            parcel.writeString(dsapipoststatistics.trackingId);
            parcel.writeLong(dsapipoststatistics.commentCount);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public DsApiPostStatistics getParcel()
    {
        return dsApiPostStatistics$$1;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // A new collection per call means shared identities only span this single write.
        write(dsApiPostStatistics$$1, parcel, i, new IdentityCollection());
    }


    private static class Creator
        implements android.os.Parcelable.Creator<DsApiPostStatistics$$Parcelable>
    {

        public DsApiPostStatistics$$Parcelable createFromParcel(Parcel parcel)
        {
            // Rebuilds the statistics with a fresh collection and wraps them, so keys from
            // different parcels never mix.
            return new DsApiPostStatistics$$Parcelable(DsApiPostStatistics$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public DsApiPostStatistics$$Parcelable[] newArray(int i)
        {
            return new DsApiPostStatistics$$Parcelable[i];
        }

    }

}
