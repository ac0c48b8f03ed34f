/*
 * Lets a DsApiUserPrivileges travel in an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection and pass it to the static write
 * and read, which share one layout. That layout is an int identity key, followed by the four flags
 * as ints only the first time an instance appears in that collection. An instance met again is
 * written as its key alone, and read returns the object already built for that key.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserPrivileges$$Parcelable implements android.os.Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserPrivileges>
{
  private com.garlevio.dsapi.v1.type.DsApiUserPrivileges dsApiUserPrivileges$$0;
  /**
   * Android rebuilds the wrapper through this static CREATOR; each parcel read gets its own
   * identity map.
   */
  public static final Creator<com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable> CREATOR = new Creator<com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable>()
  {
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable createFromParcel(Parcel parcel)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable[] newArray(int size)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserPrivileges$$Parcelable[size];
    }
  };

  public DsApiUserPrivileges$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserPrivileges dsApiUserPrivileges$$0)
  {
    this.dsApiUserPrivileges$$0 = dsApiUserPrivileges$$0;
  }

  @Override
  public int describeContents()
  {
    // No file descriptors or other special objects are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(dsApiUserPrivileges$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.garlevio.dsapi.v1.type.DsApiUserPrivileges dsApiUserPrivileges$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    // getKey gives -1 for an instance not yet written with this map.
    int identity$$0 = identityMap$$0.getKey(dsApiUserPrivileges$$1);
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else
    {
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserPrivileges$$1));
      // Each boolean goes out as 1 or 0, and read treats exactly 1 as true, so these four writes
      // must match the read order below. For example, true, false, false, true is written as 1, 0,
      // 0, 1.
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canSharePosts ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canSubmitPosts ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canManageCommunity ? 1 : 0);
      parcel$$1.writeInt(dsApiUserPrivileges$$1.canManageOrganization ? 1 : 0);
    }
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserPrivileges read(Parcel parcel$$2, IdentityCollection identityMap$$1)
  {
    int int$$0 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(int$$0))
    {
      // A key that is still only reserved names an instance that is being built, so meeting it
      // again is a loop and reading stops.
      if (identityMap$$1.isReserved(int$$0)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (com.garlevio.dsapi.v1.type.DsApiUserPrivileges) identityMap$$1.get(int$$0);
    }
    else
    {
      int reservation$$0 = identityMap$$1.reserve();
      com.garlevio.dsapi.v1.type.DsApiUserPrivileges dsApiUserPrivileges$$2 = new com.garlevio.dsapi.v1.type.DsApiUserPrivileges();
      // The new instance fills the reserved slot before its fields are read. Afterwards it is also
      // stored under the parcel's key, so later repeats of that key return it.
      identityMap$$1.put(reservation$$0, dsApiUserPrivileges$$2);
      dsApiUserPrivileges$$2.canSharePosts = parcel$$2.readInt() == 1;
      dsApiUserPrivileges$$2.canSubmitPosts = parcel$$2.readInt() == 1;
      dsApiUserPrivileges$$2.canManageCommunity = parcel$$2.readInt() == 1;
      dsApiUserPrivileges$$2.canManageOrganization = parcel$$2.readInt() == 1;
      identityMap$$1.put(int$$0, dsApiUserPrivileges$$2);
      return dsApiUserPrivileges$$2;
    }
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserPrivileges getParcel()
  {
    return dsApiUserPrivileges$$0;
  }
}
