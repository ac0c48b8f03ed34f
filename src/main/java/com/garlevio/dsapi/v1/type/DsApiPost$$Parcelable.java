/*
 * Flattens a DsApiPost into an Android Parcel and rebuilds it, following the Parceler library's
 * ParcelWrapper contract. The static write emits a fixed sequence of primitives, strings,
 * Serializable values, length-prefixed collections and nested records, the nested ones handed to
 * the other types' $$Parcelable writers. The static read consumes that exact sequence in the same
 * order, so any field added, removed or reordered in one method must be changed identically in the
 * other. One IdentityCollection is passed through every nested call on each side, so objects are
 * tracked by integer keys within a single parcel. writeToParcel and CREATOR are the entry points
 * Android calls, and each starts a fresh IdentityCollection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Holds one DsApiPost so it can pass through Android's Parcelable machinery; getParcel hands back
 * the same instance it was built with.
 */
public class DsApiPost$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiPost>
{

    /**
     * The wrapped post, set only by the constructor; writeToParcel serializes it and getParcel
     * returns it unchanged.
     */
    private com.garlevio.dsapi.v1.type.DsApiPost dsApiPost;

    public DsApiPost$$Parcelable(com.garlevio.dsapi.v1.type.DsApiPost post)
    {
        dsApiPost = post;
    }

    /**
     * Zero is the bitmask telling Android that the flattened form carries no special objects such
     * as file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // A new IdentityCollection per call scopes the identity keys to this one parcel; the flags
        // in i are only forwarded to the nested writers.
        write(dsApiPost, parcel, i, new IdentityCollection());
    }

    /**
     * The first int written is the identity. When identitycollection.getKey(post) is not -1, only that
     * int is written and no fields follow. read handles this case by returning a stored instance
     * without reading fields.
     */
    public static void write(com.garlevio.dsapi.v1.type.DsApiPost post, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int identity = identitycollection.getKey(post);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            // put registers the post and returns its new key, which is written first so read can
            // recognise it. Registering before any field is written means a later write of this
            // same post through this collection finds a key and is reduced to that single int.
            parcel.writeInt(identitycollection.put(post));
            // Booleans travel as int 1 or 0, and read treats only 1 as true.
            parcel.writeInt(post.shareImagesOnly ? 1 : 0);
            parcel.writeString(post.postBylineType);
            parcel.writeInt(post.isLiveStream ? 1 : 0);
            parcel.writeLong(post.postSourceId);
            // Dates go through Java serialization and come back as new Date objects; a null is
            // written and read back as null.
            parcel.writeSerializable(post.endDate);
            // documents, targets and categories are written whole by Java serialization rather
            // than element by element, so everything they hold must be Serializable or Parcel
            // throws here.
            parcel.writeSerializable(post.documents);
            parcel.writeString(post.tagLine);
            parcel.writeSerializable(post.publishDate);
            parcel.writeInt(post.isSharedByUser ? 1 : 0);
            parcel.writeInt(post.sharable ? 1 : 0);
            parcel.writeInt(post.broadcasted ? 1 : 0);
            parcel.writeString(post.language);
            parcel.writeString(post.rawContent);
            parcel.writeInt(post.clickPoints);
            // Collections carry a length prefix: -1 marks null, and a non-negative count is
            // followed by that many element records, so a null list and an empty list (0) stay
            // distinct after read. For example, two links write 2 and then two DsApiPostLinkInfo
            // records.
            if(post.links == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.links.size());
                DsApiPostLinkInfo dsapipostlinkinfo;
                // The for update clause performs the write after the body has fetched the element,
                // so each element is written once, in iteration order.
                for(Iterator iterator = post.links.iterator(); iterator.hasNext(); DsApiPostLinkInfo$$Parcelable.write(dsapipostlinkinfo, parcel, i, identitycollection))
                {
                    dsapipostlinkinfo = (DsApiPostLinkInfo)iterator.next();
                }

            }
            // Single nested objects are written by their own $$Parcelable writer, sharing this
            // identity collection so that every key in the parcel comes from one numbering.
            DsApiPostUserShareInfo$$Parcelable.write(post.userShareInfo, parcel, i, identitycollection);
            parcel.writeString(post.liveStreamState);
            if(post.images == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.images.size());
                java.util.Map.Entry entry;
                // Each map entry is written as key then value: the body writes the key string, and
                // the update clause then writes the DsApiImageInfo. Entry order follows HashMap
                // iteration, which read does not depend on because it rebuilds a map.
                for(Iterator iterator3 = post.images.entrySet().iterator(); iterator3.hasNext(); DsApiImageInfo$$Parcelable.write((DsApiImageInfo)entry.getValue(), parcel, i, identitycollection))
                {
                    entry = (java.util.Map.Entry)iterator3.next();
                    parcel.writeString((String)entry.getKey());
                }

            }
            parcel.writeInt(post.visible ? 1 : 0);
            parcel.writeInt(post.isLikedByUser ? 1 : 0);
            DsApiPostAuthor$$Parcelable.write(post.author, parcel, i, identitycollection);
            parcel.writeSerializable(post.providerTimeStamp);
            parcel.writeString(post.largeImageAssetId);
            parcel.writeString(post.pageTemplateName);
            parcel.writeInt(post.userHidden ? 1 : 0);
            parcel.writeString(post.postId);
            parcel.writeString(post.classification);
            parcel.writeString(post.displayMode);
            if(post.shareDisclosures == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.shareDisclosures.size());
                DsApiPostShareDisclosure dsapipostsharedisclosure;
                for(Iterator iterator2 = post.shareDisclosures.iterator(); iterator2.hasNext(); DsApiPostShareDisclosure$$Parcelable.write(dsapipostsharedisclosure, parcel, i, identitycollection))
                {
                    dsapipostsharedisclosure = (DsApiPostShareDisclosure)iterator2.next();
                }

            }
            if(post.tags == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.tags.size());
                DsApiPostTag dsapiposttag;
                for(Iterator iterator1 = post.tags.iterator(); iterator1.hasNext(); DsApiPostTag$$Parcelable.write(dsapiposttag, parcel, i, identitycollection))
                {
                    dsapiposttag = (DsApiPostTag)iterator1.next();
                }

            }
            parcel.writeInt(post.isCommentedByUser ? 1 : 0);
            parcel.writeInt(post.receivedPublishPoints ? 1 : 0);
            parcel.writeSerializable(post.currentTime);
            parcel.writeString(post.mentions);
            parcel.writeSerializable(post.modifiedDate);
            parcel.writeString(post.actions);
            parcel.writeSerializable(post.startDate);
            parcel.writeSerializable(post.eventStartDate);
            parcel.writeString(post.status);
            parcel.writeInt(post.pinned ? 1 : 0);
            parcel.writeInt(post.isSocialPost ? 1 : 0);
            parcel.writeString(post.creatorComments);
            parcel.writeString(post.permaLink);
            parcel.writeString(post.suggestedShareText);
            if(post.candidateImages == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.candidateImages.size());
                DsApiPostCandidateImage dsapipostcandidateimage;
                for(Iterator iterator4 = post.candidateImages.iterator(); iterator4.hasNext(); DsApiPostCandidateImage$$Parcelable.write(dsapipostcandidateimage, parcel, i, identitycollection))
                {
                    dsapipostcandidateimage = (DsApiPostCandidateImage)iterator4.next();
                }

            }
            parcel.writeInt(post.isPotentialDuplicate ? 1 : 0);
            parcel.writeString(post.description);
            parcel.writeString(post.pageTemplateId);
            if(post.media == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.media.size());
                DsApiPostMedia dsapipostmedia;
                for(Iterator iterator5 = post.media.iterator(); iterator5.hasNext(); DsApiPostMedia$$Parcelable.write(dsapipostmedia, parcel, i, identitycollection))
                {
                    dsapipostmedia = (DsApiPostMedia)iterator5.next();
                }

            }
            parcel.writeString(post.title);
            if(post.shortSuggestedShareTextList == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.shortSuggestedShareTextList.size());
                String s1;
                // Plain string lists write each element with writeString; a null element is
                // written as null and read back as null.
                for(Iterator iterator6 = post.shortSuggestedShareTextList.iterator(); iterator6.hasNext(); parcel.writeString(s1))
                {
                    s1 = (String)iterator6.next();
                }

            }
            parcel.writeSerializable(post.targets);
            parcel.writeString(post.content);
            parcel.writeInt(post.sharePoints);
            parcel.writeInt(post.isDiscussionViewedByUser ? 1 : 0);
            parcel.writeString(post.cleanPermaLink);
            if(post.suggestedShareTextList == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.suggestedShareTextList.size());
                String s;
                for(Iterator iterator7 = post.suggestedShareTextList.iterator(); iterator7.hasNext(); parcel.writeString(s))
                {
                    s = (String)iterator7.next();
                }

            }
            parcel.writeString(post.provider);
            parcel.writeSerializable(post.categories);
            parcel.writeString(post.urlSlug);
            parcel.writeInt(post.shareWithImages ? 1 : 0);
            parcel.writeSerializable(post.eventEndDate);
            parcel.writeString(post.shortSuggestedShareText);
            parcel.writeInt(post.userShareable ? 1 : 0);
            parcel.writeString(post.postType);
            DsApiUserOverview$$Parcelable.write(post.creatorInfo, parcel, i, identitycollection);
            parcel.writeInt(post.internalDiscussionsEnabled ? 1 : 0);
            parcel.writeString(post.approvalState);
            parcel.writeInt(post.userCommentable ? 1 : 0);
            parcel.writeString(post.postSourceType);
            parcel.writeInt(post.userEditable ? 1 : 0);
            parcel.writeSerializable(post.createdDate);
            parcel.writeString(post.providerPostId);
            parcel.writeString(post.location);
            if(post.shareCommentRules == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.shareCommentRules.size());
                DsApiPostShareCommentRules dsapipostsharecommentrules;
                for(Iterator iterator8 = post.shareCommentRules.iterator(); iterator8.hasNext(); DsApiPostShareCommentRules$$Parcelable.write(dsapipostsharecommentrules, parcel, i, identitycollection))
                {
                    dsapipostsharecommentrules = (DsApiPostShareCommentRules)iterator8.next();
                }

            }
            if(post.properties == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(post.properties.size());
                java.util.Map.Entry entry1;
                // properties entries are written as two strings, the key in the loop body and then
                // the value in the update clause.
                for(Iterator iterator9 = post.properties.entrySet().iterator(); iterator9.hasNext(); parcel.writeString((String)entry1.getValue()))
                {
                    entry1 = (java.util.Map.Entry)iterator9.next();
                    parcel.writeString((String)entry1.getKey());
                }

            }
            parcel.writeInt(post.isViewedByUser ? 1 : 0);
            // statistics is the last value written, and read must finish on the matching call;
            // otherwise any data that follows this post in the same parcel is read from the wrong
            // position.
            DsApiPostStatistics$$Parcelable.write(post.statistics, parcel, i, identitycollection);
            return;
        }
    }

    /**
     * ParcelWrapper accessor used to unwrap the post after CREATOR has rebuilt the wrapper.
     */
    public com.garlevio.dsapi.v1.type.DsApiPost getParcel()
    {
        return dsApiPost;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the wrapper. createFromParcel
     * starts a fresh IdentityCollection, mirroring the fresh one used by writeToParcel.
     */
    public static final Parcelable.Creator<DsApiPost$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPost$$Parcelable>() {

        public DsApiPost$$Parcelable createFromParcel(Parcel parcel)
        {
            return new DsApiPost$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public DsApiPost$$Parcelable[] newArray(int i)
        {
            return new DsApiPost$$Parcelable[i];
        }

    }
;

    /**
     * Consumes exactly what write produced, in the same order. A leading key that is already known
     * returns the stored instance without reading any fields, matching write's key-only shortcut.
     */
    public static com.garlevio.dsapi.v1.type.DsApiPost read(Parcel parcel, IdentityCollection identitycollection)
    {
        int identity = parcel.readInt();
        if(identitycollection.containsKey(identity))
        {
            // A key still marked reserved belongs to an instance that is being referenced before
            // it has been stored, so it cannot be returned and deserialization stops with
            // ParcelerRuntimeException.
            if(identitycollection.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (com.garlevio.dsapi.v1.type.DsApiPost)identitycollection.get(identity);
        } else
        {
            // The new, empty post is stored under the reserved key before any field is read, so a
            // nested record that refers back to it by key gets this same partly filled object.
            int reservation = identitycollection.reserve();
            com.garlevio.dsapi.v1.type.DsApiPost dsapipost = new com.garlevio.dsapi.v1.type.DsApiPost();
            identitycollection.put(reservation, dsapipost);
            dsapipost.shareImagesOnly = parcel.readInt() == 1;
            dsapipost.postBylineType = parcel.readString();
            dsapipost.isLiveStream = parcel.readInt() == 1;
            dsapipost.postSourceId = parcel.readLong();
            // readSerializable returns Object, so a stored value of any other type would fail at
            // this cast with ClassCastException.
            dsapipost.endDate = (Date)parcel.readSerializable();
            // The list comes back through Java serialization, and its element types are not
            // checked by this cast.
            dsapipost.documents = (ArrayList)parcel.readSerializable();
            dsapipost.tagLine = parcel.readString();
            dsapipost.publishDate = (Date)parcel.readSerializable();
            dsapipost.isSharedByUser = parcel.readInt() == 1;
            dsapipost.sharable = parcel.readInt() == 1;
            dsapipost.broadcasted = parcel.readInt() == 1;
            dsapipost.language = parcel.readString();
            dsapipost.rawContent = parcel.readString();
            dsapipost.clickPoints = parcel.readInt();
            // A size of -1 leaves links null, and 0 gives an empty list. For example, a count of 2
            // is followed by two DsApiPostLinkInfo reads.
            int linksSize = parcel.readInt();
            ArrayList arraylist = null;
            if(linksSize >= 0)
            {
                arraylist = new ArrayList(linksSize);
                for(int i = 0; i < linksSize; i++)
                    arraylist.add(DsApiPostLinkInfo$$Parcelable.read(parcel, identitycollection));

            }
            dsapipost.links = arraylist;
            dsapipost.userShareInfo = DsApiPostUserShareInfo$$Parcelable.read(parcel, identitycollection);
            dsapipost.liveStreamState = parcel.readString();
            int imagesSize = parcel.readInt();
            HashMap hashmap = null;
            if(imagesSize >= 0)
            {
                // MapsUtil sizes the map from the entry count before the entries are read.
                hashmap = new HashMap(MapsUtil.initialHashMapCapacity(imagesSize));
                // Java evaluates put's arguments left to right, so the key string is read before
                // the image record, matching write's key-then-value order.
                for(int i = 0; i < imagesSize; i++)
                    hashmap.put(parcel.readString(), DsApiImageInfo$$Parcelable.read(parcel, identitycollection));

            }
            dsapipost.images = hashmap;
            dsapipost.visible = parcel.readInt() == 1;
            dsapipost.isLikedByUser = parcel.readInt() == 1;
            dsapipost.author = DsApiPostAuthor$$Parcelable.read(parcel, identitycollection);
            dsapipost.providerTimeStamp = (Date)parcel.readSerializable();
            dsapipost.largeImageAssetId = parcel.readString();
            dsapipost.pageTemplateName = parcel.readString();
            dsapipost.userHidden = parcel.readInt() == 1;
            dsapipost.postId = parcel.readString();
            dsapipost.classification = parcel.readString();
            dsapipost.displayMode = parcel.readString();
            int disclosuresSize = parcel.readInt();
            ArrayList arraylist1 = null;
            if(disclosuresSize >= 0)
            {
                arraylist1 = new ArrayList(disclosuresSize);
                for(int i = 0; i < disclosuresSize; i++)
                    arraylist1.add(DsApiPostShareDisclosure$$Parcelable.read(parcel, identitycollection));

            }
            dsapipost.shareDisclosures = arraylist1;
            int tagsSize = parcel.readInt();
            ArrayList arraylist2 = null;
            if(tagsSize >= 0)
            {
                arraylist2 = new ArrayList(tagsSize);
                for(int i = 0; i < tagsSize; i++)
                    arraylist2.add(DsApiPostTag$$Parcelable.read(parcel, identitycollection));

            }
            dsapipost.tags = arraylist2;
            dsapipost.isCommentedByUser = parcel.readInt() == 1;
            dsapipost.receivedPublishPoints = parcel.readInt() == 1;
            dsapipost.currentTime = (Date)parcel.readSerializable();
            dsapipost.mentions = parcel.readString();
            dsapipost.modifiedDate = (Date)parcel.readSerializable();
            dsapipost.actions = parcel.readString();
            dsapipost.startDate = (Date)parcel.readSerializable();
            dsapipost.eventStartDate = (Date)parcel.readSerializable();
            dsapipost.status = parcel.readString();
            dsapipost.pinned = parcel.readInt() == 1;
            dsapipost.isSocialPost = parcel.readInt() == 1;
            dsapipost.creatorComments = parcel.readString();
            dsapipost.permaLink = parcel.readString();
            dsapipost.suggestedShareText = parcel.readString();
            int candidateImagesSize = parcel.readInt();
            ArrayList arraylist3 = null;
            if(candidateImagesSize >= 0)
            {
                arraylist3 = new ArrayList(candidateImagesSize);
                for(int i = 0; i < candidateImagesSize; i++)
                    arraylist3.add(DsApiPostCandidateImage$$Parcelable.read(parcel, identitycollection));

            }
            dsapipost.candidateImages = arraylist3;
            dsapipost.isPotentialDuplicate = parcel.readInt() == 1;
            dsapipost.description = parcel.readString();
            dsapipost.pageTemplateId = parcel.readString();
            int mediaSize = parcel.readInt();
            ArrayList arraylist4 = null;
            if(mediaSize >= 0)
            {
                arraylist4 = new ArrayList(mediaSize);
                for(int i = 0; i < mediaSize; i++)
                    arraylist4.add(DsApiPostMedia$$Parcelable.read(parcel, identitycollection));

            }
            dsapipost.media = arraylist4;
            dsapipost.title = parcel.readString();
            int shortTextListSize = parcel.readInt();
            ArrayList arraylist5 = null;
            if(shortTextListSize >= 0)
            {
                arraylist5 = new ArrayList(shortTextListSize);
                for(int i = 0; i < shortTextListSize; i++)
                    arraylist5.add(parcel.readString());

            }
            dsapipost.shortSuggestedShareTextList = arraylist5;
            dsapipost.targets = (ArrayList)parcel.readSerializable();
            dsapipost.content = parcel.readString();
            dsapipost.sharePoints = parcel.readInt();
            dsapipost.isDiscussionViewedByUser = parcel.readInt() == 1;
            dsapipost.cleanPermaLink = parcel.readString();
            int textListSize = parcel.readInt();
            ArrayList arraylist6 = null;
            if(textListSize >= 0)
            {
                arraylist6 = new ArrayList(textListSize);
                for(int i = 0; i < textListSize; i++)
                    arraylist6.add(parcel.readString());

            }
            dsapipost.suggestedShareTextList = arraylist6;
            dsapipost.provider = parcel.readString();
            dsapipost.categories = (ArrayList)parcel.readSerializable();
            dsapipost.urlSlug = parcel.readString();
            dsapipost.shareWithImages = parcel.readInt() == 1;
            dsapipost.eventEndDate = (Date)parcel.readSerializable();
            dsapipost.shortSuggestedShareText = parcel.readString();
            dsapipost.userShareable = parcel.readInt() == 1;
            dsapipost.postType = parcel.readString();
            dsapipost.creatorInfo = DsApiUserOverview$$Parcelable.read(parcel, identitycollection);
            dsapipost.internalDiscussionsEnabled = parcel.readInt() == 1;
            dsapipost.approvalState = parcel.readString();
            dsapipost.userCommentable = parcel.readInt() == 1;
            dsapipost.postSourceType = parcel.readString();
            dsapipost.userEditable = parcel.readInt() == 1;
            dsapipost.createdDate = (Date)parcel.readSerializable();
            dsapipost.providerPostId = parcel.readString();
            dsapipost.location = parcel.readString();
            int commentRulesSize = parcel.readInt();
            ArrayList arraylist7 = null;
            if(commentRulesSize >= 0)
            {
                arraylist7 = new ArrayList(commentRulesSize);
                for(int i = 0; i < commentRulesSize; i++)
                    arraylist7.add(DsApiPostShareCommentRules$$Parcelable.read(parcel, identitycollection));

            }
            dsapipost.shareCommentRules = arraylist7;
            int propertiesSize = parcel.readInt();
            HashMap hashmap1 = null;
            if(propertiesSize >= 0)
            {
                hashmap1 = new HashMap(MapsUtil.initialHashMapCapacity(propertiesSize));
                // Both reads are arguments to put and run left to right, giving key then value as
                // written.
                for(int i = 0; i < propertiesSize; i++)
                    hashmap1.put(parcel.readString(), parcel.readString());

            }
            dsapipost.properties = hashmap1;
            dsapipost.isViewedByUser = parcel.readInt() == 1;
            dsapipost.statistics = DsApiPostStatistics$$Parcelable.read(parcel, identitycollection);
            // The finished post is also stored under the key taken from the parcel, which the
            // first branch of read looks up when the same key appears again.
            identitycollection.put(identity, dsapipost);
            return dsapipost;
        }
    }

}
