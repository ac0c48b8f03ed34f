/*
 * Wraps a DsApiImageInfo so it can be written to and rebuilt from an Android Parcel. writeToParcel
 * and CREATOR both create a fresh IdentityCollection and call the static write and read. These
 * must agree on the order: a key int, then size, width, mimeType, url and height.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiImageInfo$$Parcelable implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiImageInfo> {

	private com.garlevio.dsapi.v1.type.DsApiImageInfo dsApiImageInfo;

	public DsApiImageInfo$$Parcelable(com.garlevio.dsapi.v1.type.DsApiImageInfo info) {
		dsApiImageInfo = info;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(dsApiImageInfo, parcel, flags, new IdentityCollection());
	}

	public static void write(com.garlevio.dsapi.v1.type.DsApiImageInfo info, Parcel parcel, int flags, IdentityCollection identityCollection) {
		// Lookup returns -1 for an instance not yet written in this pass; otherwise only its
		// existing key is written, and read resolves it to the object it already built.
		int identity = identityCollection.getKey(info);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			// Registers the instance and writes its new key ahead of the fields, so read can tell
			// a first occurrence from a repeat.
			parcel.writeInt(identityCollection.put(info));
			parcel.writeString((info).size);
			parcel.writeInt((info).width);
			parcel.writeString((info).mimeType);
			parcel.writeString((info).url);
			parcel.writeInt((info).height);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.garlevio.dsapi.v1.type.DsApiImageInfo getParcel() {
		return dsApiImageInfo;
	}

	public static final Parcelable.Creator<com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable> CREATOR = new Parcelable.Creator<com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable>() {
				@Override 
				public com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable createFromParcel(Parcel parcel) {
					return new com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable(read(parcel, new IdentityCollection()));
				}
	
				@Override 
				public com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable[] newArray(int size) {
					return new com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable[size];
				}
			};

	public static com.garlevio.dsapi.v1.type.DsApiImageInfo read(Parcel parcel, IdentityCollection identityCollection) {
		com.garlevio.dsapi.v1.type.DsApiImageInfo info;
		int identity = parcel.readInt();
		// A key already present was either completed earlier and is returned as is, or is still
		// reserved because its own fields are being read, which read rejects by throwing.
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			info = ((com.garlevio.dsapi.v1.type.DsApiImageInfo) identityCollection.get(identity));
		} else {
			// The empty instance is held under a reservation while the five fields are read in
			// write's order, then stored under the written key.
			int reservation = identityCollection.reserve();
			info = new com.garlevio.dsapi.v1.type.DsApiImageInfo();
			identityCollection.put(reservation, info);
			(info).size = parcel.readString();
			(info).width = parcel.readInt();
			(info).mimeType = parcel.readString();
			(info).url = parcel.readString();
			(info).height = parcel.readInt();
			identityCollection.put(identity, info);
		}
		return info;
	}

}
