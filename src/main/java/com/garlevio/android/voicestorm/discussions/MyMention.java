/*
 * Carries a mentioned user's id and name, plus an optional image map, as a spyglass Mentionable.
 * CREATOR rebuilds it from a Parcel. Only the id and name are written and read, so a parcelled
 * copy has null imageInfos.
 */
package com.garlevio.android.voicestorm.discussions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.linkedin.android.spyglass.mentions.Mentionable;

import java.util.Map;

public class MyMention implements Mentionable {
   private long userId;
   private String userName;
   private Map<String, DsApiImageInfo> imageInfos;

   public MyMention(long userId, String userName) {
      this.userId = userId;
      this.userName = userName;
   }

   public MyMention(Parcel data) {
      userId = data.readLong();
      userName = data.readString();
   }

   public MyMention(long userId, String userName, Map<String, DsApiImageInfo> imageInfos) {
      this(userId, userName);
      this.imageInfos = imageInfos;
   }

   public static final Parcelable.Creator<MyMention> CREATOR = new Parcelable.Creator<MyMention>() {
      @Override
      public MyMention createFromParcel(Parcel source) {
         return new MyMention(source);
      }

      @Override
      public MyMention[] newArray(int size) {
         return new MyMention[size];
      }
   };

   @Override
   public String getSuggestiblePrimaryText() {
      return userName;
   }

   @Override
   public int getSuggestibleId() {
      // The cast keeps only the low 32 bits of the id.
      return (int) userId;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public long getUserId() {
      return userId;
   }

   public String getUserName() {
      return userName;
   }

   public Map<String, DsApiImageInfo> getImageInfos() {
      return imageInfos;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(userId);
      dest.writeString(userName);
   }

   @Override
   @NonNull
   public String getTextForDisplayMode(MentionDisplayMode mode) {
      // PARTIAL gives "@" plus the name up to its first space, and "" when the name has no space.
      // Example: "Ann Lee" gives "@Ann". FULL gives "@Ann Lee", and any other mode gives "".
      String displayComment = "";
      switch (mode) {
         case PARTIAL:
            int firstSpace = userName.indexOf(' ');
            if (firstSpace != -1) {
               displayComment = Character.toString('@') + userName.substring(0, firstSpace);
            }
            break;
         case FULL:
            displayComment = Character.toString('@') + userName;
            break;
      }
      return displayComment;
   }

   @Override
   public MentionDeleteStyle getDeleteStyle() {
      return MentionDeleteStyle.PARTIAL_NAME_DELETE;
   }
}
