/*
 * Moves DsApiPostTag objects in and out of an Android Parcel through the Parceler runtime, using a
 * key-then-fields layout. writeToParcel and the CREATOR each start a new IdentityCollection. An
 * instance that repeats within one pass is written once and read back as one shared object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostTag$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostTag>
{

    private DsApiPostTag dsApiPostTag$$1;
    public static final android.os.Parcelable.Creator<DsApiPostTag$$Parcelable> CREATOR = new Creator();

    public DsApiPostTag$$Parcelable(DsApiPostTag dsapiposttag)
    {
        dsApiPostTag$$1 = dsapiposttag;
    }

    public static DsApiPostTag read(Parcel parcel, IdentityCollection identitycollection)
    {
        // The leading int is either the key of an instance already read in this pass, or the key
        // of a new record followed by three strings.
        int i = parcel.readInt();
        if (identitycollection.containsKey(i))
        {
            if (identitycollection.isReserved(i))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (DsApiPostTag)identitycollection.get(i);
            }
        } else
        {
            // The empty tag is registered under a reserved slot first. It is stored under the
            // stream key i only after name, value and urlSafeName are filled.
            int j = identitycollection.reserve();
            DsApiPostTag dsapiposttag = new DsApiPostTag();
            identitycollection.put(j, dsapiposttag);
            // These three reads must keep the order of the writeString calls in write: name,
            // value, then urlSafeName.
            dsapiposttag.name = parcel.readString();
            dsapiposttag.value = parcel.readString();
            dsapiposttag.urlSafeName = parcel.readString();
            identitycollection.put(i, dsapiposttag);
            return dsapiposttag;
        }
    }

    public static void write(DsApiPostTag dsapiposttag, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // -1 means the tag is new to this pass, so the full record follows. Otherwise only its key
        // is written. For example, a tag written twice yields its key plus three strings, then the
        // key alone.
        int j = identitycollection.getKey(dsapiposttag);
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(dsapiposttag));
            parcel.writeString(dsapiposttag.name);
            parcel.writeString(dsapiposttag.value);
            parcel.writeString(dsapiposttag.urlSafeName);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public DsApiPostTag getParcel()
    {
        return dsApiPostTag$$1;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // Each top-level write gets a fresh collection, so keys only have meaning inside this
        // parcel.
        write(dsApiPostTag$$1, parcel, i, new IdentityCollection());
    }


    private static class Creator
        implements android.os.Parcelable.Creator<DsApiPostTag$$Parcelable>
    {

        public DsApiPostTag$$Parcelable createFromParcel(Parcel parcel)
        {
            return new DsApiPostTag$$Parcelable(DsApiPostTag$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public DsApiPostTag$$Parcelable[] newArray(int i)
        {
            return new DsApiPostTag$$Parcelable[i];
        }

    }

}
