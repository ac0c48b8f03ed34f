/*
 * Wraps a DsApiDivision so it can be written to and rebuilt from an Android Parcel. writeToParcel
 * and CREATOR each start a fresh IdentityCollection and delegate to the static write and read.
 * These two must keep the same order: a key int, then memberHidden as an int, parentDivisionId,
 * name and divisionId.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiDivision$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiDivision> {

	private com.garlevio.dsapi.v1.type.DsApiDivision dsApiDivision;

	public DsApiDivision$$Parcelable(com.garlevio.dsapi.v1.type.DsApiDivision division) {
		dsApiDivision = division;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(dsApiDivision, parcel, flags, new IdentityCollection());
	}

	public static void write(com.garlevio.dsapi.v1.type.DsApiDivision division, Parcel parcel, int flags, IdentityCollection identityCollection) {
		// A key other than -1 means this instance was already written in this pass, so only its
		// key goes out and read hands back the same object rather than a copy.
		int identity = identityCollection.getKey(division);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityCollection.put(division));
			// true is written as 1 and false as 0; read treats only 1 as true.
			parcel.writeInt(((division).memberHidden) ? 1 : 0);
			parcel.writeLong((division).parentDivisionId);
			parcel.writeString((division).name);
			parcel.writeLong((division).divisionId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.garlevio.dsapi.v1.type.DsApiDivision getParcel() {
		return dsApiDivision;
	}

	public static final Parcelable.Creator<com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable> CREATOR = new Parcelable.Creator<com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable>() {
				@Override 
				public com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable createFromParcel(Parcel parcel) {
					return new com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable(read(parcel, new IdentityCollection()));
				}
	
				@Override 
				public com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable[] newArray(int size) {
					return new com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable[size];
				}
			};

	public static com.garlevio.dsapi.v1.type.DsApiDivision read(Parcel parcel, IdentityCollection identityCollection) {
		com.garlevio.dsapi.v1.type.DsApiDivision division;
		int identity = parcel.readInt();
		// A known key either points to a finished instance, reused as is, or to a slot still
		// reserved while it is being filled, which means the graph loops back on itself and
		// reading stops with an exception.
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			division = ((com.garlevio.dsapi.v1.type.DsApiDivision) identityCollection.get(identity));
		} else {
			// The empty instance is placed under a reservation before any field is read, then
			// stored again under the written key once all four fields are in.
			int reservation = identityCollection.reserve();
			division = new com.garlevio.dsapi.v1.type.DsApiDivision();
			identityCollection.put(reservation, division);
			(division).memberHidden = parcel.readInt() == 1;
			(division).parentDivisionId = parcel.readLong();
			(division).name = parcel.readString();
			(division).divisionId = parcel.readLong();
			identityCollection.put(identity, division);
		}
		return division;
	}

}
