/*
 * Carries a set of twelve permission flags through an Android Parcel, each stored as an int of 1
 * or 0. The static write and read use an identity collection, so an instance already written is
 * replaced by its number. writeToParcel and the CREATOR each start a fresh collection. Flags are
 * written and read in the same fixed order, so adding or moving a flag means changing both methods
 * together.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserPermissions$$Parcelable implements android.os.Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserPermissions>
{
  private com.garlevio.dsapi.v1.type.DsApiUserPermissions dsApiUserPermissions$$0;
  /**
   * Android looks this field up by name to recreate the wrapper.
   */
  public static final Creator<DsApiUserPermissions$$Parcelable> CREATOR = new Creator<DsApiUserPermissions$$Parcelable>()
  {
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserPermissions$$Parcelable createFromParcel(Parcel parcel)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserPermissions$$Parcelable(read(parcel, new IdentityCollection()));
    }
    
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserPermissions$$Parcelable[] newArray(int size)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserPermissions$$Parcelable[size];
    }
  };

  public DsApiUserPermissions$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserPermissions dsApiUserPermissions$$0)
  {
    this.dsApiUserPermissions$$0 = dsApiUserPermissions$$0;
  }

  @Override
  public int describeContents()
  {
    // 0 says the parcel contents include no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(dsApiUserPermissions$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.garlevio.dsapi.v1.type.DsApiUserPermissions dsApiUserPermissions$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    // -1 means the instance is unseen, so it gets a new number followed by all twelve flags.
    // Otherwise only the earlier number is written.
    int identity$$0 = identityMap$$0.getKey(dsApiUserPermissions$$1);
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else
    {
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserPermissions$$1));
      // Example: viewPost true writes 1 and false writes 0, and the reader maps 1 back to true.
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewPost ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.communitySettings ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.editPost ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewPostStats ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.listSurvey ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.listBroadcast ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.editBroadcast ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewBroadcastStats ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.listPost ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewBroadcast ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.viewSurvey ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPermissions$$1.editSurvey ? 1 : 0);
    }
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserPermissions read(Parcel parcel$$2, IdentityCollection identityMap$$1)
  {
    int int$$0 = parcel$$2.readInt();
    // A known, fully built number returns the same instance, while a reserved one throws instead.
    if (identityMap$$1.containsKey(int$$0))
    {
      if (identityMap$$1.isReserved(int$$0)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (com.garlevio.dsapi.v1.type.DsApiUserPermissions) identityMap$$1.get(int$$0);
    }
    else
    {
      // The empty object is held under a reserved key while its flags are read, then stored under
      // the number from the parcel.
      int dsApiUserPermissions$$178$$1 = identityMap$$1.reserve();
      com.garlevio.dsapi.v1.type.DsApiUserPermissions dsApiUserPermissions$$2 = new com.garlevio.dsapi.v1.type.DsApiUserPermissions();
      identityMap$$1.put(dsApiUserPermissions$$178$$1, dsApiUserPermissions$$2);
      // Any value other than 1, including a stray 2, reads as false.
      dsApiUserPermissions$$2.viewPost = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.communitySettings = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.editPost = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.viewPostStats = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.listSurvey = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.listBroadcast = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.editBroadcast = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.viewBroadcastStats = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.listPost = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.viewBroadcast = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.viewSurvey = parcel$$2.readInt() == 1;
      dsApiUserPermissions$$2.editSurvey = parcel$$2.readInt() == 1;
      identityMap$$1.put(int$$0, dsApiUserPermissions$$2);
      return dsApiUserPermissions$$2;
    }
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserPermissions getParcel()
  {
    // Returns the instance given to the constructor, or the one rebuilt in createFromParcel.
    return dsApiUserPermissions$$0;
  }
}
