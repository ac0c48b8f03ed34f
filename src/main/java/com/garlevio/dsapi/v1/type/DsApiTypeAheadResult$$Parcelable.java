/*
 * Wraps a DsApiTypeAheadResult so Android can pass it through a Parcel, writing and reading its
 * fields in one fixed order. The static write and read methods share an IdentityCollection. An
 * object already seen in the same pass is written as just its identity number and read back as the
 * same instance. Nested image entries go through DsApiImageInfo$$Parcelable with that same
 * collection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper that serializes a DsApiTypeAheadResult field by field.
 */
public class DsApiTypeAheadResult$$Parcelable implements Parcelable, ParcelWrapper<DsApiTypeAheadResult> {

	private DsApiTypeAheadResult dsApiTypeAheadResult;

	public DsApiTypeAheadResult$$Parcelable(DsApiTypeAheadResult dsApiTypeAheadResult) {
		this.dsApiTypeAheadResult = dsApiTypeAheadResult;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Each top-level write starts a fresh identity collection, so identity numbers only mean
		// something within this one parcel.
		write(dsApiTypeAheadResult, parcel, flags, new IdentityCollection());
	}

	public static void write(DsApiTypeAheadResult dsApiTypeAheadResult, Parcel parcel, int flags, IdentityCollection identityMap) {
		int identity;
		// getKey gives -1 for an object not yet written; otherwise only its identity number is
		// written, and read resolves it to the instance it already built.
		if ((identity = identityMap.getKey(dsApiTypeAheadResult)) != -1) {
			parcel.writeInt(identity);
        } else {
            // The identity from put is written before the fields so read can register the new
            // object under it first.
            parcel.writeInt(identityMap.put(dsApiTypeAheadResult));
            if (dsApiTypeAheadResult.images == null) {
                // A size of -1 marks a null map, which read turns back into null; an empty map
                // writes 0 instead.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(dsApiTypeAheadResult.images.size());
                Set<Map.Entry<String, DsApiImageInfo>> entrySet = dsApiTypeAheadResult.images.entrySet();
                for (Map.Entry<String, DsApiImageInfo> element : entrySet) {
                    parcel.writeString(element.getKey());
                    DsApiImageInfo$$Parcelable.write(element.getValue(), parcel, flags, identityMap);
                }
            }
            // From here the field order must match read exactly, since the parcel carries no field
            // names.
            parcel.writeString(dsApiTypeAheadResult.provider);
            parcel.writeString(dsApiTypeAheadResult.name);
            parcel.writeString(dsApiTypeAheadResult.id);
            parcel.writeString(dsApiTypeAheadResult.type);
            // The boolean travels as an int, 1 for true and 0 for false.
            parcel.writeInt(dsApiTypeAheadResult.isWhitelisted ? 1 : 0);
            parcel.writeString(dsApiTypeAheadResult.email);
        }
    }

	@Override
	public int describeContents() { 
		return 0;
	}

	@Override
	public DsApiTypeAheadResult getParcel() {
		return dsApiTypeAheadResult;
	}

	public static final Parcelable.Creator<DsApiTypeAheadResult$$Parcelable> CREATOR = new Parcelable.Creator<DsApiTypeAheadResult$$Parcelable>() {
		@Override
		public DsApiTypeAheadResult$$Parcelable createFromParcel(Parcel parcel) {
			return new DsApiTypeAheadResult$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public DsApiTypeAheadResult$$Parcelable[] newArray(int size) {
			return new DsApiTypeAheadResult$$Parcelable[size];
		}
	};

	public static DsApiTypeAheadResult read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
        DsApiTypeAheadResult dsApiTypeAheadResult;
        // A known identity means this object was already read earlier in this parcel.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue."
						+ "  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (DsApiTypeAheadResult) identityMap.get(identity);
		} else {
			// The reserved token marks the object as under construction, which is how the
			// isReserved check above detects a loop.
			int token = identityMap.reserve();
			dsApiTypeAheadResult = new DsApiTypeAheadResult();
            identityMap.put(token, dsApiTypeAheadResult);
			int size = parcel.readInt();
			// A negative size marks a null map
			HashMap<String, DsApiImageInfo> map = ((size < 0) ? null : new HashMap<String, DsApiImageInfo>(MapsUtil.initialHashMapCapacity(size)));
			// With a size of -1 the loop never runs and map stays null; with a size of 2 it reads
			// two key and value pairs.
			while (size-- > 0) {
				String key = parcel.readString();
                DsApiImageInfo value = DsApiImageInfo$$Parcelable.read(parcel, identityMap);
                map.put(key, value);
			}
			dsApiTypeAheadResult.images = map;
			dsApiTypeAheadResult.provider = parcel.readString();
			dsApiTypeAheadResult.name = parcel.readString();
			dsApiTypeAheadResult.id = parcel.readString();
			dsApiTypeAheadResult.type = parcel.readString();
			// Any int other than 1 reads back as false.
			dsApiTypeAheadResult.isWhitelisted = parcel.readInt() == 1;
			dsApiTypeAheadResult.email = parcel.readString();
			// Storing the object under the identity from the parcel lets later back-references in
			// the same parcel resolve to it.
			identityMap.put(identity, dsApiTypeAheadResult);
			return dsApiTypeAheadResult;
		}
	}
}
