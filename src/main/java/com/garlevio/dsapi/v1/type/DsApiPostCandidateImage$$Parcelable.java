/*
 * Writes a DsApiPostCandidateImage into an Android Parcel and reads it back, through the same
 * wrapper, CREATOR and static write/read pattern used for the other post types. An
 * IdentityCollection lets repeated references to one image be written as a key alone. The five
 * fields go out as strings and ints in a fixed order, and read must consume them in exactly that
 * order.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostCandidateImage$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostCandidateImage> {

  private DsApiPostCandidateImage dsApiPostCandidateImage$$0;

  public DsApiPostCandidateImage$$Parcelable(DsApiPostCandidateImage dsApiPostCandidateImage$$2) {
    dsApiPostCandidateImage$$0 = dsApiPostCandidateImage$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A new IdentityCollection is created for each parcel write, so sharing is only detected
    // within this one call.
    write(dsApiPostCandidateImage$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * A seen instance produces just its key. A new one produces the key from put, then sslUrl,
   * width, mimeType, url and height. Moving a line here without moving its partner in read shifts
   * every later value, for example feeding height's int into url's string read.
   */
  public static void write(DsApiPostCandidateImage dsApiPostCandidateImage$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
    int identity = identityCollection$$0.getKey(dsApiPostCandidateImage$$1);
    if (identity != -1) {
      parcel$$1.writeInt(identity);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(dsApiPostCandidateImage$$1));
      parcel$$1.writeString(dsApiPostCandidateImage$$1.sslUrl);
      parcel$$1.writeInt(dsApiPostCandidateImage$$1.width);
      parcel$$1.writeString(dsApiPostCandidateImage$$1.mimeType);
      parcel$$1.writeString(dsApiPostCandidateImage$$1.url);
      parcel$$1.writeInt(dsApiPostCandidateImage$$1.height);
    }
  }

  /**
   * Zero means no special content, such as a file descriptor, is in the parcel.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DsApiPostCandidateImage getParcel() {
    return dsApiPostCandidateImage$$0;
  }

  public static final Parcelable.Creator<DsApiPostCandidateImage$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostCandidateImage$$Parcelable>() {
    public DsApiPostCandidateImage$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Uses a fresh collection to match the one writeToParcel started with, so keys written there
      // resolve here.
      return new DsApiPostCandidateImage$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    public DsApiPostCandidateImage$$Parcelable[] newArray(int size) {
      return new DsApiPostCandidateImage$$Parcelable[size];
    }
  };

  /**
   * Returns the instance already stored for a known key. For a new key it creates the image,
   * registers it under a reserved key, reads the fields in write order, then also stores it under
   * the key taken from the parcel.
   */
  public static DsApiPostCandidateImage read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
    DsApiPostCandidateImage dsApiPostCandidateImage;
    int identity = parcel$$3.readInt();
    if (identityCollection$$1.containsKey(identity)) {
      // A key that is only reserved points at an image still being built, so this path throws
      // instead of returning it.
      if (identityCollection$$1.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      dsApiPostCandidateImage = (DsApiPostCandidateImage) identityCollection$$1.get(identity);
    } else {
      int key = identityCollection$$1.reserve();
      dsApiPostCandidateImage = new DsApiPostCandidateImage();
      identityCollection$$1.put(key, dsApiPostCandidateImage);
      dsApiPostCandidateImage.sslUrl = parcel$$3.readString();
      dsApiPostCandidateImage.width = parcel$$3.readInt();
      dsApiPostCandidateImage.mimeType = parcel$$3.readString();
      dsApiPostCandidateImage.url = parcel$$3.readString();
      dsApiPostCandidateImage.height = parcel$$3.readInt();
      identityCollection$$1.put(identity, dsApiPostCandidateImage);
    }
    return dsApiPostCandidateImage;
  }
}
