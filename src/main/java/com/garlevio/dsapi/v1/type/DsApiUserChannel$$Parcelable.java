/*
 * Flattens a user channel into an Android Parcel and rebuilds it, including its map of profile
 * picture images and its post statistics. The static write and read pass one identity collection
 * down to the image and statistics wrappers. As a result, an object referenced twice anywhere in
 * the tree is written in full once and then referred to by number. Fields go out in a fixed
 * sequence: strings, longs, ints, booleans as 1 or 0, the map, then statistics. read must follow
 * that sequence exactly, or every later value shifts.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserChannel$$Parcelable implements android.os.Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserChannel>
{
  private com.garlevio.dsapi.v1.type.DsApiUserChannel dsApiUserChannel$$0;
  /**
   * Android finds this field by name. Each createFromParcel starts with an empty identity
   * collection, so references are shared only within one parcelled channel.
   */
  public static final Creator<DsApiUserChannel$$Parcelable> CREATOR = new Creator<DsApiUserChannel$$Parcelable>()
  {
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserChannel$$Parcelable createFromParcel(Parcel parcel)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserChannel$$Parcelable(read(parcel, new IdentityCollection()));
    }
    
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserChannel$$Parcelable[] newArray(int size)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserChannel$$Parcelable[size];
    }
  };

  public DsApiUserChannel$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserChannel dsApiUserChannel$$0)
  {
    this.dsApiUserChannel$$0 = dsApiUserChannel$$0;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // A new collection per call means identity numbering restarts for each top-level write.
    write(dsApiUserChannel$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.garlevio.dsapi.v1.type.DsApiUserChannel dsApiUserChannel$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    // -1 means this channel has not been written with this collection yet. Any other number is
    // written alone as a back-reference, and no fields follow it.
    int identity$$0 = identityMap$$0.getKey(dsApiUserChannel$$1);
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else
    {
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserChannel$$1));
      parcel$$1.writeString(dsApiUserChannel$$1.sourceDisplayName);
      parcel$$1.writeLong(dsApiUserChannel$$1.userChannelId);
      parcel$$1.writeString(dsApiUserChannel$$1.displayName);
      parcel$$1.writeInt(dsApiUserChannel$$1.reach);
      // The map is prefixed by its size, with -1 standing for null so the reader can tell null
      // from empty. A null map writes -1, an empty one writes 0 and no entries, and two entries
      // write 2 followed by key, image, key, image.
      if (dsApiUserChannel$$1.profilePictureImages == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(dsApiUserChannel$$1.profilePictureImages.size());
        for (java.util.Map.Entry<String, com.garlevio.dsapi.v1.type.DsApiImageInfo> entry$$16 : dsApiUserChannel$$1.profilePictureImages.entrySet())
        {
          parcel$$1.writeString(entry$$16.getKey());
          // Each image goes through its own wrapper with the shared collection, so the same image
          // object stored under two keys is written in full only once.
          com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.write(entry$$16.getValue(), parcel$$1, flags, identityMap$$0);
        }
      }
      // Booleans are stored as ints: 1 for true, 0 for false.
      parcel$$1.writeInt(dsApiUserChannel$$1.sharable ? 1 : 0);
      parcel$$1.writeLong(dsApiUserChannel$$1.userId);
      parcel$$1.writeString(dsApiUserChannel$$1.providerUserId);
      parcel$$1.writeInt(dsApiUserChannel$$1.posts);
      parcel$$1.writeString(dsApiUserChannel$$1.url);
      parcel$$1.writeInt(dsApiUserChannel$$1.friends);
      parcel$$1.writeInt(dsApiUserChannel$$1.authRequired ? 1 : 0);
      parcel$$1.writeInt(dsApiUserChannel$$1.followers);
      parcel$$1.writeString(dsApiUserChannel$$1.provider);
      parcel$$1.writeInt(dsApiUserChannel$$1.sharingDefault ? 1 : 0);
      parcel$$1.writeInt(dsApiUserChannel$$1.following);
      parcel$$1.writeString(dsApiUserChannel$$1.name);
      parcel$$1.writeInt(dsApiUserChannel$$1.views);
      parcel$$1.writeLong(dsApiUserChannel$$1.pointBalance);
      parcel$$1.writeString(dsApiUserChannel$$1.status);
      // Statistics are written last, through their own wrapper, and so must also be read last.
      com.garlevio.dsapi.v1.type.DsApiPostStatistics$$Parcelable.write(dsApiUserChannel$$1.statistics, parcel$$1, flags, identityMap$$0);
    }
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserChannel read(Parcel parcel$$2, IdentityCollection identityMap$$1)
  {
    int int$$0 = parcel$$2.readInt();
    // A known number returns the instance already rebuilt. If that entry is still reserved, the
    // code aborts with an exception instead.
    if (identityMap$$1.containsKey(int$$0))
    {
      if (identityMap$$1.isReserved(int$$0)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (com.garlevio.dsapi.v1.type.DsApiUserChannel) identityMap$$1.get(int$$0);
    }
    else
    {
      // The empty channel is registered under a freshly reserved key before any field is read. It
      // is registered under the number taken from the parcel only after all fields are filled.
      int dsApiUserChannel$$178$$1 = identityMap$$1.reserve();
      com.garlevio.dsapi.v1.type.DsApiUserChannel dsApiUserChannel$$2 = new com.garlevio.dsapi.v1.type.DsApiUserChannel();
      identityMap$$1.put(dsApiUserChannel$$178$$1, dsApiUserChannel$$2);
      dsApiUserChannel$$2.sourceDisplayName = parcel$$2.readString();
      dsApiUserChannel$$2.userChannelId = parcel$$2.readLong();
      dsApiUserChannel$$2.displayName = parcel$$2.readString();
      dsApiUserChannel$$2.reach = parcel$$2.readInt();
      int count$$8 = parcel$$2.readInt();
      java.util.HashMap<String, com.garlevio.dsapi.v1.type.DsApiImageInfo> map$$8;
      // Any negative count restores a null map, while zero yields an empty, non-null map.
      if (count$$8 < 0)
      {
        map$$8 = null;
      }
      else
      {
        // The initial capacity comes from MapsUtil, computed from the number of entries about to
        // be added.
        map$$8 = new java.util.HashMap<String, com.garlevio.dsapi.v1.type.DsApiImageInfo>(MapsUtil.initialHashMapCapacity(count$$8));
        for (int i$$8 = 0; i$$8 < count$$8; i$$8++)
        {
          // Each key is read before its value, matching the write order. A repeated key would
          // overwrite the earlier entry.
          map$$8.put(parcel$$2.readString(), com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.read(parcel$$2, identityMap$$1));
        }
      }
      dsApiUserChannel$$2.profilePictureImages = map$$8;
      // Only 1 reads as true; any other int gives false.
      dsApiUserChannel$$2.sharable = parcel$$2.readInt() == 1;
      dsApiUserChannel$$2.userId = parcel$$2.readLong();
      dsApiUserChannel$$2.providerUserId = parcel$$2.readString();
      dsApiUserChannel$$2.posts = parcel$$2.readInt();
      dsApiUserChannel$$2.url = parcel$$2.readString();
      dsApiUserChannel$$2.friends = parcel$$2.readInt();
      dsApiUserChannel$$2.authRequired = parcel$$2.readInt() == 1;
      dsApiUserChannel$$2.followers = parcel$$2.readInt();
      dsApiUserChannel$$2.provider = parcel$$2.readString();
      dsApiUserChannel$$2.sharingDefault = parcel$$2.readInt() == 1;
      dsApiUserChannel$$2.following = parcel$$2.readInt();
      dsApiUserChannel$$2.name = parcel$$2.readString();
      dsApiUserChannel$$2.views = parcel$$2.readInt();
      dsApiUserChannel$$2.pointBalance = parcel$$2.readLong();
      dsApiUserChannel$$2.status = parcel$$2.readString();
      // Statistics are read with the same collection, so a statistics object already seen in this
      // parcel comes back as the same instance.
      dsApiUserChannel$$2.statistics = com.garlevio.dsapi.v1.type.DsApiPostStatistics$$Parcelable.read(parcel$$2, identityMap$$1);
      identityMap$$1.put(int$$0, dsApiUserChannel$$2);
      return dsApiUserChannel$$2;
    }
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserChannel getParcel()
  {
    // Returns the channel passed to the constructor, or the one rebuilt by createFromParcel.
    return dsApiUserChannel$$0;
  }
}
