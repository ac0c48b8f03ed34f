/*
 * Converts a DsApiUser to and from an Android Parcel so it can be passed in Bundles or Intents.
 * The static write and read methods are mirror images: write emits an identity int and then every
 * field in a fixed order, and read must consume the same values in exactly that order and type.
 * Nested types are handled by calling their own $$Parcelable write and read with the same
 * IdentityCollection, so an object reached twice is written once and read back as one shared
 * instance. CREATOR and writeToParcel are the entry points Android calls, and each starts a fresh
 * IdentityCollection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Implements both the Android Parcelable contract and Parceler's ParcelWrapper, so callers can
 * unwrap the user with getParcel after transport.
 */
public class DsApiUser$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUser> {

  /**
   * The user this wrapper carries; it is serialized in writeToParcel and returned by getParcel.
   */
  private com.garlevio.dsapi.v1.type.DsApiUser dsApiUser$$0;

  public DsApiUser$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUser dsApiUser$$2) {
    dsApiUser$$0 = dsApiUser$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A new IdentityCollection per top-level write scopes object identities to this one parcel,
    // matching the fresh collection that CREATOR uses when reading.
    write(dsApiUser$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Writes one user record; any change to the fields or their order here must be made at the same
   * position in read, or every later value is read as the wrong field.
   */
  public static void write(com.garlevio.dsapi.v1.type.DsApiUser dsApiUser$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // getKey returns -1 when this instance has not yet been written in the current parcel; any
    // other value means it already appears earlier.
    int identity$$0 = identityMap$$0.getKey(dsApiUser$$1);
    if (identity$$0 != -1) {
      // An instance already written is encoded only by its identity int, and read turns that int
      // back into the same object.
      parcel$$1.writeInt(identity$$0);
    } else {
      // put registers the instance and returns its new identity, which is written first so that
      // read can register the object under the same key before reading its fields.
      parcel$$1.writeInt(identityMap$$0.put(dsApiUser$$1));
      // Nested objects share identityMap$$0, so a sub-object reachable from several places is
      // written in full only once.
      com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable.write(dsApiUser$$1.privileges, parcel$$1, flags, identityMap$$0);
      // Booleans are stored as ints, 1 for true and 0 for false; read treats only 1 as true.
      parcel$$1.writeInt(dsApiUser$$1.hasPassword ? 1 : 0);
      parcel$$1.writeInt(dsApiUser$$1.canBroadcast ? 1 : 0);
      parcel$$1.writeInt(dsApiUser$$1.canSharePosts ? 1 : 0);
      // A null collection is written as the count -1, which read turns back into null; an empty
      // one is written as 0 and reads back as an empty list, so null and empty stay distinct.
      if (dsApiUser$$1.divisions == null) {
        parcel$$1.writeInt(-1);
      } else {
        // The element count comes before the elements, so a list of 2 divisions writes 2 followed
        // by two nested division records.
        parcel$$1.writeInt(dsApiUser$$1.divisions.size());
        for (com.garlevio.dsapi.v1.type.DsApiDivision dsApiDivision : dsApiUser$$1.divisions) {
          com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable.write(dsApiDivision, parcel$$1, flags, identityMap$$0);
        }
      }
      // Dates go through Java serialization rather than a field-by-field form.
      parcel$$1.writeSerializable(dsApiUser$$1.lastActivityDate);
      com.garlevio.dsapi.v1.type.DsApiUserPermissions$$Parcelable.write(dsApiUser$$1.permissions, parcel$$1, flags, identityMap$$0);
      parcel$$1.writeLong(dsApiUser$$1.id);
      parcel$$1.writeString(dsApiUser$$1.organizationName);
      parcel$$1.writeInt(dsApiUser$$1.profileCompleted ? 1 : 0);
      parcel$$1.writeString(dsApiUser$$1.timeZone);
      parcel$$1.writeInt(dsApiUser$$1.mustChangePassword ? 1 : 0);
      parcel$$1.writeString(dsApiUser$$1.apiInfo);
      parcel$$1.writeInt(dsApiUser$$1.canSubmitPosts ? 1 : 0);
      if (dsApiUser$$1.tags == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.tags.size());
        // Each map entry is written as its string key followed by the value record, in the map's
        // iteration order; read rebuilds a HashMap from these pairs.
        for (Map.Entry<java.lang.String, com.garlevio.dsapi.v1.type.DsApiUserTag> entry : dsApiUser$$1.tags.entrySet()) {
          parcel$$1.writeString(entry.getKey());
          com.garlevio.dsapi.v1.type.DsApiUserTag$$Parcelable.write(entry.getValue(), parcel$$1, flags, identityMap$$0);
        }
      }
      parcel$$1.writeString(dsApiUser$$1.firstName);
      if (dsApiUser$$1.channels == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.channels.size());
        for (com.garlevio.dsapi.v1.type.DsApiUserChannel dsApiUserChannel : dsApiUser$$1.channels) {
          com.garlevio.dsapi.v1.type.DsApiUserChannel$$Parcelable.write(dsApiUserChannel, parcel$$1, flags, identityMap$$0);
        }
      }
      com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable.write(dsApiUser$$1.scheduleSettings, parcel$$1, flags, identityMap$$0);
      parcel$$1.writeLong(dsApiUser$$1.redeemedPoints);
      parcel$$1.writeInt(dsApiUser$$1.canCommentPosts ? 1 : 0);
      parcel$$1.writeSerializable(dsApiUser$$1.modifiedDate);
      parcel$$1.writeString(dsApiUser$$1.selectedTimeZone);
      if (dsApiUser$$1.profileUrls == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.profileUrls.size());
        for (java.lang.String string : dsApiUser$$1.profileUrls) {
          parcel$$1.writeString(string);
        }
      }
      parcel$$1.writeString(dsApiUser$$1.status);
      parcel$$1.writeSerializable(dsApiUser$$1.birthday);
      parcel$$1.writeString(dsApiUser$$1.lastName);
      parcel$$1.writeString(dsApiUser$$1.gender);
      parcel$$1.writeString(dsApiUser$$1.displayName);
      if (dsApiUser$$1.profilePictureImages == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.profilePictureImages.size());
        for (Map.Entry<java.lang.String, com.garlevio.dsapi.v1.type.DsApiImageInfo> entry : dsApiUser$$1.profilePictureImages.entrySet()) {
          parcel$$1.writeString(entry.getKey());
          com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.write(entry.getValue(), parcel$$1, flags, identityMap$$0);
        }
      }
      if (dsApiUser$$1.affiliations == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.affiliations.size());
        for (com.garlevio.dsapi.v1.type.DsApiUserAffiliation dsApiUserAffiliation : dsApiUser$$1.affiliations) {
          com.garlevio.dsapi.v1.type.DsApiUserAffiliation$$Parcelable.write(dsApiUserAffiliation, parcel$$1, flags, identityMap$$0);
        }
      }
      parcel$$1.writeString(dsApiUser$$1.title);
      // The whole targets list is written with Java serialization as one value, not element by
      // element, so its element type must be Serializable.
      parcel$$1.writeSerializable(dsApiUser$$1.targets);
      parcel$$1.writeString(dsApiUser$$1.aboutMe);
      parcel$$1.writeInt(dsApiUser$$1.isPublic ? 1 : 0);
      parcel$$1.writeInt(dsApiUser$$1.followerCount);
      parcel$$1.writeString(dsApiUser$$1.email);
      parcel$$1.writeLong(dsApiUser$$1.pointBalance);
      com.garlevio.dsapi.v1.type.DsApiUserAddress$$Parcelable.write(dsApiUser$$1.address, parcel$$1, flags, identityMap$$0);
      if (dsApiUser$$1.languages == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.languages.size());
        for (java.lang.String string : dsApiUser$$1.languages) {
          parcel$$1.writeString(string);
        }
      }
      // identifiers is likewise written as one serialized list.
      parcel$$1.writeSerializable(dsApiUser$$1.identifiers);
      parcel$$1.writeString(dsApiUser$$1.fullName);
      parcel$$1.writeString(dsApiUser$$1.userName);
      parcel$$1.writeLong(dsApiUser$$1.unredeemedPoints);
      if (dsApiUser$$1.badges == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.badges.size());
        for (Map.Entry<java.lang.String, com.garlevio.dsapi.v1.type.DsApiUserBadge> entry : dsApiUser$$1.badges.entrySet()) {
          parcel$$1.writeString(entry.getKey());
          com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable.write(entry.getValue(), parcel$$1, flags, identityMap$$0);
        }
      }
      parcel$$1.writeString(dsApiUser$$1.externalApiUserId);
      parcel$$1.writeSerializable(dsApiUser$$1.createdDate);
      parcel$$1.writeInt(dsApiUser$$1.postsRequireApproval ? 1 : 0);
      parcel$$1.writeLong(dsApiUser$$1.managerUserId);
      parcel$$1.writeInt(dsApiUser$$1.isSso ? 1 : 0);
      parcel$$1.writeString(dsApiUser$$1.location);
      parcel$$1.writeInt(dsApiUser$$1.isAccountVerified ? 1 : 0);
      if (dsApiUser$$1.securityGroups == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiUser$$1.securityGroups.size());
        for (java.lang.String string : dsApiUser$$1.securityGroups) {
          parcel$$1.writeString(string);
        }
      }
      parcel$$1.writeString(dsApiUser$$1.displayNameFormat);
      // age is written as a double and must be read back with readDouble at this same position.
      parcel$$1.writeDouble(dsApiUser$$1.age);
      parcel$$1.writeString(dsApiUser$$1.primaryLanguage);
      // statistics is the last value written, and read fills it last as well.
      com.garlevio.dsapi.v1.type.DsApiPostStatistics$$Parcelable.write(dsApiUser$$1.statistics, parcel$$1, flags, identityMap$$0);
    }
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUser getParcel() {
    // Returns the user as given to the constructor or as rebuilt by CREATOR.
    return dsApiUser$$0;
  }

  /**
   * Rebuilds one user record written by write, consuming the parcel's values in the same order and
   * types.
   */
  public static com.garlevio.dsapi.v1.type.DsApiUser read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    // A known identity means this record refers to an object already read in this parcel, so no
    // field data follows it.
    if (identityMap$$1.containsKey(identity$$1)) {
      // A reserved identity belongs to an object whose fields are still being read; returning it
      // would give a half-built instance, so reading stops with an exception.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.garlevio.dsapi.v1.type.DsApiUser) identityMap$$1.get(identity$$1);
    }
    // The new user is registered under a freshly reserved key before its fields are read, so
    // nested records that refer back to it can resolve to this instance.
    int a$$0 = identityMap$$1.reserve();
    com.garlevio.dsapi.v1.type.DsApiUser dsApiUser$$3 = new com.garlevio.dsapi.v1.type.DsApiUser();
    identityMap$$1.put(a$$0, dsApiUser$$3);
    dsApiUser$$3.privileges = com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable.read(parcel$$3, identityMap$$1);
    dsApiUser$$3.hasPassword = parcel$$3.readInt() == 1;
    dsApiUser$$3.canBroadcast = parcel$$3.readInt() == 1;
    dsApiUser$$3.canSharePosts = parcel$$3.readInt() == 1;
    // The count written by write: a negative value (-1) rebuilds null, 0 an empty list, and n
    // reads n division records.
    int int$$3 = parcel$$3.readInt();
    java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiDivision> arrayList$$1;
    if (int$$3 < 0) {
      arrayList$$1 = null;
    } else {
      arrayList$$1 = new java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiDivision>(int$$3);
      for (int int$$2 = 0; int$$2 < int$$3; int$$2++) {
        com.garlevio.dsapi.v1.type.DsApiDivision dsApiDivision$$0 = com.garlevio.dsapi.v1.type.DsApiDivision$$Parcelable.read(parcel$$3, identityMap$$1);
        arrayList$$1.add(dsApiDivision$$0);
      }
    }
    dsApiUser$$3.divisions = arrayList$$1;
    // readSerializable returns Object, so each date is cast back to Date.
    dsApiUser$$3.lastActivityDate = (java.util.Date) parcel$$3.readSerializable();
    dsApiUser$$3.permissions = com.garlevio.dsapi.v1.type.DsApiUserPermissions$$Parcelable.read(parcel$$3, identityMap$$1);
    dsApiUser$$3.id = parcel$$3.readLong();
    dsApiUser$$3.organizationName = parcel$$3.readString();
    dsApiUser$$3.profileCompleted = parcel$$3.readInt() == 1;
    dsApiUser$$3.timeZone = parcel$$3.readString();
    dsApiUser$$3.mustChangePassword = parcel$$3.readInt() == 1;
    dsApiUser$$3.apiInfo = parcel$$3.readString();
    dsApiUser$$3.canSubmitPosts = parcel$$3.readInt() == 1;
    int int$$4 = parcel$$3.readInt();
    java.util.HashMap<java.lang.String, com.garlevio.dsapi.v1.type.DsApiUserTag> map$$0;
    if (int$$4 < 0) {
      map$$0 = null;
    } else {
      // The HashMap capacity is derived from the entry count by Parceler's MapsUtil, and then
      // exactly that many key and value pairs are read.
      map$$0 = new java.util.HashMap<java.lang.String, com.garlevio.dsapi.v1.type.DsApiUserTag>(org.parceler.MapsUtil.initialHashMapCapacity(int$$4));
      for (int int$$5 = 0; int$$5 < int$$4; int$$5++) {
        java.lang.String string$$4 = parcel$$3.readString();
        com.garlevio.dsapi.v1.type.DsApiUserTag dsApiUserTag$$0 = com.garlevio.dsapi.v1.type.DsApiUserTag$$Parcelable.read(parcel$$3, identityMap$$1);
        map$$0.put(string$$4, dsApiUserTag$$0);
      }
    }
    dsApiUser$$3.tags = map$$0;
    dsApiUser$$3.firstName = parcel$$3.readString();
    int int$$7 = parcel$$3.readInt();
    java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiUserChannel> arrayList$$3;
    if (int$$7 < 0) {
      arrayList$$3 = null;
    } else {
      arrayList$$3 = new java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiUserChannel>(int$$7);
      for (int int$$6 = 0; int$$6 < int$$7; int$$6++) {
        com.garlevio.dsapi.v1.type.DsApiUserChannel dsApiUserChannel$$0 = com.garlevio.dsapi.v1.type.DsApiUserChannel$$Parcelable.read(parcel$$3, identityMap$$1);
        arrayList$$3.add(dsApiUserChannel$$0);
      }
    }
    dsApiUser$$3.channels = arrayList$$3;
    dsApiUser$$3.scheduleSettings = com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable.read(parcel$$3, identityMap$$1);
    dsApiUser$$3.redeemedPoints = parcel$$3.readLong();
    dsApiUser$$3.canCommentPosts = parcel$$3.readInt() == 1;
    dsApiUser$$3.modifiedDate = (java.util.Date) parcel$$3.readSerializable();
    dsApiUser$$3.selectedTimeZone = parcel$$3.readString();
    int int$$9 = parcel$$3.readInt();
    java.util.ArrayList<java.lang.String> arrayList$$5;
    if (int$$9 < 0) {
      arrayList$$5 = null;
    } else {
      arrayList$$5 = new java.util.ArrayList<java.lang.String>(int$$9);
      for (int int$$8 = 0; int$$8 < int$$9; int$$8++) {
        java.lang.String string$$5;
        string$$5 = parcel$$3.readString();
        arrayList$$5.add(string$$5);
      }
    }
    dsApiUser$$3.profileUrls = arrayList$$5;
    dsApiUser$$3.status = parcel$$3.readString();
    dsApiUser$$3.birthday = (java.util.Date) parcel$$3.readSerializable();
    dsApiUser$$3.lastName = parcel$$3.readString();
    dsApiUser$$3.gender = parcel$$3.readString();
    dsApiUser$$3.displayName = parcel$$3.readString();
    int int$$11 = parcel$$3.readInt();
    java.util.HashMap<java.lang.String, com.garlevio.dsapi.v1.type.DsApiImageInfo> map$$1;
    if (int$$11 < 0) {
      map$$1 = null;
    } else {
      map$$1 = new java.util.HashMap<java.lang.String, com.garlevio.dsapi.v1.type.DsApiImageInfo>(org.parceler.MapsUtil.initialHashMapCapacity(int$$11));
      for (int int$$12 = 0; int$$12 < int$$11; int$$12++) {
        java.lang.String string$$6 = parcel$$3.readString();
        com.garlevio.dsapi.v1.type.DsApiImageInfo dsApiImageInfo$$0 = com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.read(parcel$$3, identityMap$$1);
        map$$1.put(string$$6, dsApiImageInfo$$0);
      }
    }
    dsApiUser$$3.profilePictureImages = map$$1;
    int int$$14 = parcel$$3.readInt();
    java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiUserAffiliation> arrayList$$8;
    if (int$$14 < 0) {
      arrayList$$8 = null;
    } else {
      arrayList$$8 = new java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiUserAffiliation>(int$$14);
      for (int int$$13 = 0; int$$13 < int$$14; int$$13++) {
        com.garlevio.dsapi.v1.type.DsApiUserAffiliation dsApiUserAffiliation$$0 = com.garlevio.dsapi.v1.type.DsApiUserAffiliation$$Parcelable.read(parcel$$3, identityMap$$1);
        arrayList$$8.add(dsApiUserAffiliation$$0);
      }
    }
    dsApiUser$$3.affiliations = arrayList$$8;
    dsApiUser$$3.title = parcel$$3.readString();
    // The serialized list is cast back to its declared generic type.
    dsApiUser$$3.targets = (java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiTargetOverview>) parcel$$3.readSerializable();
    dsApiUser$$3.aboutMe = parcel$$3.readString();
    dsApiUser$$3.isPublic = parcel$$3.readInt() == 1;
    dsApiUser$$3.followerCount = parcel$$3.readInt();
    dsApiUser$$3.email = parcel$$3.readString();
    dsApiUser$$3.pointBalance = parcel$$3.readLong();
    dsApiUser$$3.address = com.garlevio.dsapi.v1.type.DsApiUserAddress$$Parcelable.read(parcel$$3, identityMap$$1);
    int int$$16 = parcel$$3.readInt();
    java.util.ArrayList<java.lang.String> arrayList$$10;
    if (int$$16 < 0) {
      arrayList$$10 = null;
    } else {
      arrayList$$10 = new java.util.ArrayList<java.lang.String>(int$$16);
      for (int int$$15 = 0; int$$15 < int$$16; int$$15++) {
        java.lang.String string$$7;
        string$$7 = parcel$$3.readString();
        arrayList$$10.add(string$$7);
      }
    }
    dsApiUser$$3.languages = arrayList$$10;
    dsApiUser$$3.identifiers = (java.util.ArrayList<com.garlevio.dsapi.v1.type.DsApiWhitelistIdentifiers>) parcel$$3.readSerializable();
    dsApiUser$$3.fullName = parcel$$3.readString();
    dsApiUser$$3.userName = parcel$$3.readString();
    dsApiUser$$3.unredeemedPoints = parcel$$3.readLong();
    int int$$18 = parcel$$3.readInt();
    java.util.HashMap<java.lang.String, com.garlevio.dsapi.v1.type.DsApiUserBadge> map$$3;
    if (int$$18 < 0) {
      map$$3 = null;
    } else {
      map$$3 = new java.util.HashMap<java.lang.String, com.garlevio.dsapi.v1.type.DsApiUserBadge>(org.parceler.MapsUtil.initialHashMapCapacity(int$$18));
      for (int int$$19 = 0; int$$19 < int$$18; int$$19++) {
        java.lang.String string$$8 = parcel$$3.readString();
        com.garlevio.dsapi.v1.type.DsApiUserBadge dsApiUserBadge$$0 = com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable.read(parcel$$3, identityMap$$1);
        map$$3.put(string$$8, dsApiUserBadge$$0);
      }
    }
    dsApiUser$$3.badges = map$$3;
    dsApiUser$$3.externalApiUserId = parcel$$3.readString();
    dsApiUser$$3.createdDate = (java.util.Date) parcel$$3.readSerializable();
    dsApiUser$$3.postsRequireApproval = parcel$$3.readInt() == 1;
    dsApiUser$$3.managerUserId = parcel$$3.readLong();
    dsApiUser$$3.isSso = parcel$$3.readInt() == 1;
    dsApiUser$$3.location = parcel$$3.readString();
    dsApiUser$$3.isAccountVerified = parcel$$3.readInt() == 1;
    int int$$21 = parcel$$3.readInt();
    java.util.ArrayList<java.lang.String> arrayList$$12;
    if (int$$21 < 0) {
      arrayList$$12 = null;
    } else {
      arrayList$$12 = new java.util.ArrayList<java.lang.String>(int$$21);
      for (int int$$20 = 0; int$$20 < int$$21; int$$20++) {
        java.lang.String string$$9;
        string$$9 = parcel$$3.readString();
        arrayList$$12.add(string$$9);
      }
    }
    dsApiUser$$3.securityGroups = arrayList$$12;
    dsApiUser$$3.displayNameFormat = parcel$$3.readString();
    // Read with readDouble to match the writeDouble in write.
    dsApiUser$$3.age = parcel$$3.readDouble();
    dsApiUser$$3.primaryLanguage = parcel$$3.readString();
    dsApiUser$$3.statistics = com.garlevio.dsapi.v1.type.DsApiPostStatistics$$Parcelable.read(parcel$$3, identityMap$$1);
    // The finished user is stored under the identity read from the parcel, so later records
    // holding that identity resolve to this instance.
    identityMap$$1.put(identity$$1, dsApiUser$$3);
    return dsApiUser$$3;
  }

  /**
   * Android finds this static CREATOR field by name when it unmarshals a DsApiUser$$Parcelable.
   */
  public static final Parcelable.Creator<DsApiUser$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUser$$Parcelable>() {
    @Override
    public DsApiUser$$Parcelable createFromParcel(Parcel parcel$$5) {
      // Each top-level read gets its own IdentityCollection, because identities are only
      // meaningful within the parcel that wrote them.
      return new DsApiUser$$Parcelable(read(parcel$$5, new IdentityCollection()));
    }

    @Override
    public DsApiUser$$Parcelable[] newArray(int size) {
      // Supplies typed arrays when Android unmarshals arrays of this wrapper.
      return new DsApiUser$$Parcelable[size];
    }
  };
}
