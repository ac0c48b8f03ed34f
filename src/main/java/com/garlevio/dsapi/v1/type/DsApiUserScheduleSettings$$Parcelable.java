/*
 * Lets a DsApiUserScheduleSettings travel in an Android Parcel with no field data. write puts out
 * only an int identity key taken from the IdentityCollection, and read turns that key back into an
 * instance. writeToParcel and CREATOR.createFromParcel each use a fresh collection, so within one
 * parcel the same instance written twice reads back as one object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserScheduleSettings$$Parcelable implements android.os.Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings>
{
  private com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings dsApiUserScheduleSettings$$0;
  /**
   * This static CREATOR is what Android uses to rebuild the wrapper from a parcel; newArray
   * returns an array of nulls.
   */
  public static final Creator<com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable> CREATOR = new Creator<com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable>()
  {
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable createFromParcel(Parcel parcel)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable[] newArray(int size)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings$$Parcelable[size];
    }
  };

  public DsApiUserScheduleSettings$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings dsApiUserScheduleSettings$$0)
  {
    this.dsApiUserScheduleSettings$$0 = dsApiUserScheduleSettings$$0;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(dsApiUserScheduleSettings$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings dsApiUserScheduleSettings$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0.getKey(dsApiUserScheduleSettings$$1);
    // -1 means this instance has no key yet; any other value means only the existing key is
    // written.
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else
    {
      // put assigns and returns the new key, and nothing follows it because the type has no
      // fields.
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserScheduleSettings$$1));
    }
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings read(Parcel parcel$$2, IdentityCollection identityMap$$1)
  {
    int int$$0 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(int$$0))
    {
      // A key that is still only reserved belongs to an instance that is being built, so reading
      // it again throws ParcelerRuntimeException.
      if (identityMap$$1.isReserved(int$$0)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings) identityMap$$1.get(int$$0);
    }
    else
    {
      int reservation$$0 = identityMap$$1.reserve();
      com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings dsApiUserScheduleSettings$$2 = new com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings();
      // Nothing is read after the key, matching write. The object is stored under both its
      // reservation and the parcel's key, so a repeated key returns it.
      identityMap$$1.put(reservation$$0, dsApiUserScheduleSettings$$2);
      identityMap$$1.put(int$$0, dsApiUserScheduleSettings$$2);
      return dsApiUserScheduleSettings$$2;
    }
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserScheduleSettings getParcel()
  {
    return dsApiUserScheduleSettings$$0;
  }
}
