/*
 * Serialises DsApiPostUserShareInfo to an Android Parcel and back through Parceler. The layout is
 * an identity key followed, for each instance seen for the first time, by two ints and a Date.
 * writeToParcel and the CREATOR's createFromParcel each open a fresh IdentityCollection and
 * delegate to the static write and read, which must agree on field order and types.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostUserShareInfo$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostUserShareInfo>
{

    private DsApiPostUserShareInfo dsApiPostUserShareInfo$$1;
    public static final android.os.Parcelable.Creator<DsApiPostUserShareInfo$$Parcelable> CREATOR = new Creator();

    public DsApiPostUserShareInfo$$Parcelable(DsApiPostUserShareInfo dsapipostusershareinfo)
    {
        dsApiPostUserShareInfo$$1 = dsapipostusershareinfo;
    }

    public static DsApiPostUserShareInfo read(Parcel parcel, IdentityCollection identitycollection)
    {
        // Reads the identity key. A key seen earlier in this pass returns the stored instance, a
        // reserved key aborts with ParcelerRuntimeException, and an unknown key starts a new
        // object.
        int i = parcel.readInt();
        if (identitycollection.containsKey(i))
        {
            if (identitycollection.isReserved(i))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (DsApiPostUserShareInfo)identitycollection.get(i);
            }
        } else
        {
            // The empty object is registered under a reserved slot before the fields are read. It
            // moves to key i after the Date is read.
            int j = identitycollection.reserve();
            DsApiPostUserShareInfo dsapipostusershareinfo = new DsApiPostUserShareInfo();
            identitycollection.put(j, dsapipostusershareinfo);
            dsapipostusershareinfo.shareCount = parcel.readInt();
            dsapipostusershareinfo.pointsEarned = parcel.readInt();
            // The Date travels through Java serialization via writeSerializable, so this cast
            // relies on write having put a Date in this slot.
            dsapipostusershareinfo.mostRecentShareDate = (Date)parcel.readSerializable();
            identitycollection.put(i, dsapipostusershareinfo);
            return dsapipostusershareinfo;
        }
    }

    public static void write(DsApiPostUserShareInfo dsapipostusershareinfo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // -1 marks an instance not yet written with this collection. For such an instance, put
        // assigns a key that is written ahead of shareCount, pointsEarned and mostRecentShareDate.
        int j = identitycollection.getKey(dsapipostusershareinfo);
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(dsapipostusershareinfo));
            parcel.writeInt(dsapipostusershareinfo.shareCount);
            parcel.writeInt(dsapipostusershareinfo.pointsEarned);
            parcel.writeSerializable(dsapipostusershareinfo.mostRecentShareDate);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public DsApiPostUserShareInfo getParcel()
    {
        return dsApiPostUserShareInfo$$1;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // A fresh collection per call means repeated instances are only shared within this one
        // parcel.
        write(dsApiPostUserShareInfo$$1, parcel, i, new IdentityCollection());
    }


    private static class Creator
        implements android.os.Parcelable.Creator<DsApiPostUserShareInfo$$Parcelable>
    {

        public DsApiPostUserShareInfo$$Parcelable createFromParcel(Parcel parcel)
        {
            return new DsApiPostUserShareInfo$$Parcelable(DsApiPostUserShareInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public DsApiPostUserShareInfo$$Parcelable[] newArray(int i)
        {
            return new DsApiPostUserShareInfo$$Parcelable[i];
        }

    }

}
