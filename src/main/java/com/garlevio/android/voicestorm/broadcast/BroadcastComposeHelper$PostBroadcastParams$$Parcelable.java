/*
 * Flattens a PostBroadcastParams into an Android Parcel and rebuilds it from one. The wrapper
 * holds a single instance. writeToParcel and CREATOR each start a fresh IdentityCollection and
 * hand off to the static write and read methods. Those two must visit the fields in exactly the
 * same order, because the parcel carries no field names. The IdentityCollection gives each
 * instance an integer key, so an instance met a second time is written as its key only and
 * resolves back to the same object on reading.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BroadcastComposeHelper$PostBroadcastParams$$Parcelable
    implements Parcelable, ParcelWrapper<BroadcastComposeHelper.PostBroadcastParams>
{

  /**
   * The wrapped instance: getParcel returns it and writeToParcel serializes it. On the receiving
   * side it is the object rebuilt by read.
   */
  private BroadcastComposeHelper.PostBroadcastParams postBroadcastParams;

  /**
   * Android looks this field up to rebuild the wrapper. createFromParcel reads one params object
   * with an empty identity map, matching the empty map that writeToParcel starts with.
   */
  public static final Parcelable.Creator<BroadcastComposeHelper$PostBroadcastParams$$Parcelable> CREATOR
      = new Parcelable.Creator<BroadcastComposeHelper$PostBroadcastParams$$Parcelable>() {
    public BroadcastComposeHelper$PostBroadcastParams$$Parcelable createFromParcel(android.os.Parcel parcel)
    {
      return new BroadcastComposeHelper$PostBroadcastParams$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public BroadcastComposeHelper$PostBroadcastParams$$Parcelable[] newArray(int size) {
      return new BroadcastComposeHelper$PostBroadcastParams$$Parcelable[size];
    }
  };

  public BroadcastComposeHelper$PostBroadcastParams$$Parcelable(BroadcastComposeHelper.PostBroadcastParams params)
  {
    postBroadcastParams = params;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(postBroadcastParams, parcel, flags, new IdentityCollection());
  }

  /**
   * Layout per instance is the identity key, then the fields in the order below. A key already in
   * identityMap means this instance was written earlier in the same parcel, so only the key is
   * written and read returns the earlier object.
   */
  public static void write(BroadcastComposeHelper.PostBroadcastParams params, android.os.Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int identity = identityMap.getKey(params);
    if (identity != -1)     {
      parcel.writeInt(identity);
    }
     else {
      // put assigns a new key, and it goes out ahead of the fields so that read can register the
      // object under it.
      parcel.writeInt(identityMap.put(params));
      parcel.writeInt(params.everyone ? 1 : 0);
      parcel.writeSerializable(params.scheduledDate);
      parcel.writeString(params.query);
      // A null list is encoded as a count of -1. Otherwise the size is written, then each element
      // as a marker (-1 for null, 1 for present) followed by the long when present. For example,
      // tagIds [5, null] becomes 2, 1, 5, -1.
      if (params.tagIds == null)       {
        parcel.writeInt(-1);
      }
       else {
        parcel.writeInt(params.tagIds.size());
        for (java.lang.Long id : params.tagIds)         {
          if (id == null)           {
            parcel.writeInt(-1);
          }
           else {
            parcel.writeInt(1);
            parcel.writeLong(id);
          }
        }
      }
      parcel.writeString(params.priority);
      parcel.writeInt(params.pinned ? 1 : 0);
      parcel.writeParcelable(params.attachmentUri, flags);
      // A nullable Long is written as -1 alone for null, or as 1 followed by the value.
      if (params.senderId == null)       {
        parcel.writeInt(-1);
      }
       else {
        parcel.writeInt(1);
        parcel.writeLong(params.senderId);
      }
      if (params.divisionIds == null)       {
        parcel.writeInt(-1);
      }
       else {
        parcel.writeInt(params.divisionIds.size());
        for (java.lang.Long id : params.divisionIds)         {
          if (id == null)           {
            parcel.writeInt(-1);
          }
           else {
            parcel.writeInt(1);
            parcel.writeLong(id);
          }
        }
      }
      if (params.groupIds == null)       {
        parcel.writeInt(-1);
      }
       else {
        parcel.writeInt(params.groupIds.size());
        for (java.lang.Long id : params.groupIds)         {
          if (id == null)           {
            parcel.writeInt(-1);
          }
           else {
            parcel.writeInt(1);
            parcel.writeLong(id);
          }
        }
      }
      if (params.recipientUserIds == null)       {
        parcel.writeInt(-1);
      }
       else {
        parcel.writeInt(params.recipientUserIds.size());
        for (java.lang.Long id : params.recipientUserIds)         {
          if (id == null)           {
            parcel.writeInt(-1);
          }
           else {
            parcel.writeInt(1);
            parcel.writeLong(id);
          }
        }
      }
      // The Boolean array uses the same scheme, with each present value stored as an int, 1 or 0,
      // after its marker.
      if (params.flags == null)       {
        parcel.writeInt(-1);
      }
       else {
        parcel.writeInt(params.flags.length);
        for (java.lang.Boolean flag : params.flags)         {
          if (flag == null)           {
            parcel.writeInt(-1);
          }
           else {
            parcel.writeInt(1);
            parcel.writeInt(flag ? 1 : 0);
          }
        }
      }
      parcel.writeLong(params.timestamp);
      parcel.writeString(params.messageText);
      parcel.writeString(params.subject);
      parcel.writeString(params.extraData);
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public BroadcastComposeHelper.PostBroadcastParams getParcel() {
    return postBroadcastParams;
  }

  /**
   * Mirror of write: reads the identity key, then either returns an already rebuilt instance or
   * builds a new one field by field in write's order. Any change to the order or encoding in one
   * method must be made in the other.
   */
  public static BroadcastComposeHelper.PostBroadcastParams read(android.os.Parcel parcel, IdentityCollection identityMap)
  {
    BroadcastComposeHelper.PostBroadcastParams params;
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity))     {
      // A reserved key belongs to an instance whose fields are still being read. Meeting it again
      // means a reference loop this path cannot resolve, so reading stops with an exception.
      if (identityMap.isReserved(identity))       {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      params = ((BroadcastComposeHelper.PostBroadcastParams) identityMap.get(identity));
    }
     else {
      // The reservation is taken and filled before any field is read, which marks this instance as
      // in progress.
      int reservation = identityMap.reserve();
      params = new BroadcastComposeHelper.PostBroadcastParams();
      identityMap.put(reservation, params);
      params.everyone = parcel.readInt() == 1;
      params.scheduledDate = ((java.util.Date) parcel.readSerializable());
      params.query = parcel.readString();
      int tagCount = parcel.readInt();
      java.util.ArrayList<java.lang.Long> tagList;
      // A negative count means write stored a null list. Any non-negative count, including 0,
      // gives a new ArrayList, so the field always comes back as an ArrayList.
      if (tagCount < 0)       {
        tagList = null;
      }
       else {
        tagList = new java.util.ArrayList<java.lang.Long>(tagCount);
        for (int i = 0; i < tagCount; i++) {
          java.lang.Long id;
          // Element markers are tested with < 0, which matches the -1 that write emits for a null
          // element.
          if (parcel.readInt() < 0)           {
            id = null;
          }
           else {
            id = parcel.readLong();
          }
          tagList.add(id);
        }
      }
      params.tagIds = tagList;
      params.priority = parcel.readString();
      params.pinned = parcel.readInt() == 1;
      params.attachmentUri = ((android.net.Uri) parcel.readParcelable(BroadcastComposeHelper$PostBroadcastParams$$Parcelable.class.getClassLoader()));
      java.lang.Long senderId;
      if (parcel.readInt() < 0)       {
        senderId = null;
      }
       else {
        senderId = parcel.readLong();
      }
      params.senderId = senderId;
      int divisionCount = parcel.readInt();
      java.util.ArrayList<java.lang.Long> divisionList;
      if (divisionCount < 0)       {
        divisionList = null;
      }
       else {
        divisionList = new java.util.ArrayList<java.lang.Long>(divisionCount);
        for (int i = 0; i < divisionCount; i++) {
          java.lang.Long id;
          if (parcel.readInt() < 0)           {
            id = null;
          }
           else {
            id = parcel.readLong();
          }
          divisionList.add(id);
        }
      }
      params.divisionIds = divisionList;
      int groupCount = parcel.readInt();
      java.util.ArrayList<java.lang.Long> groupList;
      if (groupCount < 0)       {
        groupList = null;
      }
       else {
        groupList = new java.util.ArrayList<java.lang.Long>(groupCount);
        for (int i = 0; i < groupCount; i++) {
          java.lang.Long id;
          if (parcel.readInt() < 0)           {
            id = null;
          }
           else {
            id = parcel.readLong();
          }
          groupList.add(id);
        }
      }
      params.groupIds = groupList;
      int userCount = parcel.readInt();
      java.util.ArrayList<java.lang.Long> userList;
      if (userCount < 0)       {
        userList = null;
      }
       else {
        userList = new java.util.ArrayList<java.lang.Long>(userCount);
        for (int i = 0; i < userCount; i++) {
          java.lang.Long id;
          if (parcel.readInt() < 0)           {
            id = null;
          }
           else {
            id = parcel.readLong();
          }
          userList.add(id);
        }
      }
      params.recipientUserIds = userList;
      int flagCount = parcel.readInt();
      java.lang.Boolean[] array;
      if (flagCount < 0)       {
        array = null;
      }
       else {
        array = new java.lang.Boolean[flagCount];
        for (int i = 0; i < flagCount; i++) {
          java.lang.Boolean flag;
          if (parcel.readInt() < 0)           {
            flag = null;
          }
           else {
            // Only 1 decodes to true; write emits either 1 or 0.
            flag = parcel.readInt() == 1;
          }
          array[i] = flag;
        }
      }
      params.flags = array;
      params.timestamp = parcel.readLong();
      params.messageText = parcel.readString();
      params.subject = parcel.readString();
      params.extraData = parcel.readString();
      // Registers the finished instance under the key read from the parcel, so later occurrences
      // of that key resolve to it.
      identityMap.put(identity, params);
    }
    return params;
  }

}
