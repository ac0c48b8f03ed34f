/*
 * Parcels a DsApiCategory tree. Each category writes its own fields, then writes its child list by
 * calling write recursively with the same IdentityCollection. A category instance that appears at
 * several places in the tree is therefore written once and referenced by key afterwards. read
 * mirrors this step for step and rebuilds the children in order through recursive read calls.
 * writeToParcel and the CREATOR are the entry points, and each begins with an empty collection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiCategory$$Parcelable implements Parcelable, ParcelWrapper<DsApiCategory> {

    private DsApiCategory dsApiCategory;

    public DsApiCategory$$Parcelable(DsApiCategory category) {
        dsApiCategory = category;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(dsApiCategory, parcel, flags, new IdentityCollection());
    }

    public static void write(DsApiCategory category, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // -1 means this category has not yet been written through this collection. Any other key
        // is written alone as a back-reference, and the category's fields and children are
        // skipped.
        int identity = identityCollection.getKey(category);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(category));
            parcel.writeInt(category.isSubscribed ? 1 : 0);
            parcel.writeInt(category.isPinned ? 1 : 0);
            parcel.writeString(category.name);
            parcel.writeInt(category.displayOrder);
            parcel.writeString(category.description);
            parcel.writeLong(category.parentCategoryId);
            // A null child list is written as count -1, so read can tell null apart from an empty
            // list. An empty list is written as 0 and comes back as an empty ArrayList.
            if (category.childCategories == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(category.childCategories.size());
                for (DsApiCategory child : category.childCategories) {
                    // For example, with two children the parcel gets 2, then each child's full
                    // record, or just its key if it was written before. All of this comes before
                    // the parent's id and its last three flags.
                    DsApiCategory$$Parcelable.write(child, parcel, flags, identityCollection);
                }
            }
            // id and the last three flags come after the children, so read must consume the whole
            // subtree before reaching them.
            parcel.writeLong(category.id);
            parcel.writeInt(category.isUserSelectable ? 1 : 0);
            parcel.writeInt(category.isForced ? 1 : 0);
            parcel.writeInt(category.isHidden ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DsApiCategory getParcel() {
        return dsApiCategory;
    }

    public static final Parcelable.Creator<DsApiCategory$$Parcelable> CREATOR = new Parcelable.Creator<DsApiCategory$$Parcelable>() {
        @Override
        public DsApiCategory$$Parcelable createFromParcel(Parcel parcel) {
            return new DsApiCategory$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public DsApiCategory$$Parcelable[] newArray(int size) {
            return new DsApiCategory$$Parcelable[size];
        }
    };

    public static DsApiCategory read(Parcel parcel, IdentityCollection identityCollection) {
        DsApiCategory category;
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DsApiCategory) identityCollection.get(identity);
        } else {
            // The new category is stored under a reserved slot before its fields and children are
            // read. Once the category is complete, it is also stored under the key read from the
            // parcel.
            int reservation = identityCollection.reserve();
            category = new DsApiCategory();
            identityCollection.put(reservation, category);
            category.isSubscribed = parcel.readInt() == 1;
            category.isPinned = parcel.readInt() == 1;
            category.name = parcel.readString();
            category.displayOrder = parcel.readInt();
            category.description = parcel.readString();
            category.parentCategoryId = parcel.readLong();
            int childCount = parcel.readInt();
            ArrayList<DsApiCategory> children;
            // Any negative count restores a null list, not only -1.
            if (childCount < 0) {
                children = null;
            } else {
                children = new ArrayList<DsApiCategory>(childCount);
                for (int i = 0; i < childCount; i++) {
                    // Children are read through the shared collection, so a child written as a
                    // back-reference resolves to the same instance read earlier.
                    children.add(DsApiCategory$$Parcelable.read(parcel, identityCollection));
                }
            }
            category.childCategories = children;
            category.id = parcel.readLong();
            category.isUserSelectable = parcel.readInt() == 1;
            category.isForced = parcel.readInt() == 1;
            category.isHidden = parcel.readInt() == 1;
            identityCollection.put(identity, category);
            return category;
        }
    }
}
