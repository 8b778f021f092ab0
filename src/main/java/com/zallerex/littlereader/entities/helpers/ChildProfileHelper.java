/*
 * Gives static access to child profiles, stored as CHILD_PROFILE system items through one shared
 * ProviderSystem, and tracks which profile is current. The current id is seeded from the user
 * settings. When it is read while negative, it is restored from the database: the first stored
 * profile is used, or a new one is created if none exist. New profiles and changes of the current
 * profile are reported to the IProfileContext given to start(), so start() must run first. The
 * helper also derives unique names and sort keys, repairs profile images and deletes image files
 * that no profile uses.
 */
package com.zallerex.littlereader.entities.helpers;

import com.zallerex.littlereader.data_access_layer.ProviderSystem;
import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.SystemItem;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class ChildProfileHelper
{
    /**
     * Set by start(). restoreProfile, createProfile and setCurrentProfile call into it, so it must
     * be set before any of them runs.
     */
    private  static IProfileContext _inInitializer;

    /**
     * The cached current profile id, seeded once at class load from the user settings. A negative
     * value means it must be restored from the database.
     */
    private static int _profileId = SettingsHelper.getSettingsUser().getProfileId();
    private static final ProviderSystem _provider = new ProviderSystem();

    private ChildProfileHelper() {}

    public static int getCurrentProfileId()
    {
        // Restores lazily when the cached id is negative, which also notifies the context of the
        // restored id.
        if (_profileId < 0) restoreProfile();

        return _profileId;
    }

    public static ChildProfile getCurrent()
    {

        SystemItem item = _provider.getById(getCurrentProfileId(), false);
        // if no target profile
        if (item == null)
        {
            // reset the profile id so it is restored from DB, and try again to get it
            setCurrentProfile(-1);
            item = _provider.getById(getCurrentProfileId(), false);
        }

        return (ChildProfile)item ;
    }

    public static String checkChildName(String childName)
    {
        // A null or empty name falls back to the localized my_child string before the uniqueness
        // check.
        if (childName == null || childName.isEmpty())
        {
            String myChild = ContextHelper.getApplicationContext().getResources().getString(R.string.my_child);
            return checkChildName(myChild, myChild, 1);
        }

        return checkChildName(childName, childName, 1);
    }

    /**
     * Each recursive call re-reads all profiles and, on an exact case-sensitive match, retries
     * with the original name plus the next counter. Example: with profiles Kid and Kid (1), Kid
     * clashes, then Kid (1) clashes, and Kid (2) is returned.
     */
    private static String checkChildName(String originalName, String newName, int currentNum)
    {
        List<ChildProfile> profiles = getAll();

        for (ChildProfile childProfile : profiles)
        {
            if (childProfile.getChildName().compareTo(newName) == 0)
            {
                String number = String.format("(%s)", currentNum);
                return checkChildName(originalName, String.format("%s %s" , originalName, number),currentNum + 1);
            }
        }

        return newName;
    }

    public static void update(ChildProfile childProfile)
    {
        _provider.update(childProfile);
    }

    public static void update(List<ChildProfile> profiles)
    {
        _provider.update(profiles);
    }

    public static ChildProfile getById(int id)
    {
        return (ChildProfile)_provider.getById(id, false);
    }

    public static boolean hasProfile()
    {
        // Reading the id first restores it if it is negative, so this is true unless the resulting
        // id is zero or below.
        return (getCurrentProfileId() > 0);
    }

    public static int getFinalSortNum()
    {
        List<ChildProfile> profiles = getAll();
        // Yields one past the largest sort key. Example: keys 0, 3, 2 move the result from -1 to
        // 1, then to 4, and 2 leaves it at 4. With no profiles the result stays -1.
        int result = -1;

        for (ChildProfile profile : profiles)
        {
            if (result <= profile.getSortKey()) result = profile.getSortKey() + 1;
        }

        return result;
    }

    public static void checkProfileImage(ChildProfile profile)
    {
        // update default value (it must never be empty)
        if (profile.getImage() == null || profile.getImage().isEmpty())
        {
            profile.setImage(ImageHelper.DefaultChildImages[0]);
            _provider.update(profile);
            return;
        }

        // if file of image is absent then recover from default
        if (ImageHelper.childImageIsCustom(profile.getImage()))
        {
            File file = new File(FilenameUtils.concat(Pathes.getChildImagesPath(), profile.getImage()));
            if (!file.exists())
            {
                profile.setImage(ImageHelper.DefaultChildImages[0]);
                _provider.update(profile);
            }
        }
    }

    /**
     * Callbacks supplied by the caller: initNew sets up a freshly created profile, and
     * changeProfile is told each time the current id changes.
     */
    public interface IProfileContext
    {
        void initNew(ChildProfile childProfile);
        int getProfileId();
        void changeProfile(int profileId);
    }

    public static void start(IProfileContext calculator)
    {
        _inInitializer = calculator;
    }

    private static void restoreProfile()
    {
        // Only ids of CHILD_PROFILE items are fetched, and the first one returned becomes current.
        List<Integer> ids = _provider.getIdsByType(Common.ESystemItemType.CHILD_PROFILE, 1);

        // if DB has no profiles data
        if (ids.size() == 0)
        {
            _profileId = createProfile().getId();
        }
        else
        {
            _profileId = ids.get(0);
        }

        _inInitializer.changeProfile(_profileId);
    }

    public static ChildProfile createProfile()
    {
        // Gets a new CHILD_PROFILE item from the provider and lets the context initialise it
        // before returning it.
        ChildProfile childProfile = (ChildProfile)_provider.getNew(Common.ESystemItemType.CHILD_PROFILE);

        _inInitializer.initNew(childProfile);
        return childProfile;
    }

    public static List<ChildProfile> getAll()
    {
        return _provider.getByType(Common.ESystemItemType.CHILD_PROFILE, false);
    }

    public static Set<Integer> getAllIds()
    {
        List<SystemItem> profiles = _provider.getByType(Common.ESystemItemType.CHILD_PROFILE, false);

        Set<Integer> ids = new HashSet<>(profiles.size());
        for (SystemItem profile : profiles)
            ids.add(profile.getId());

        return ids;
    }

    public static void setCurrentProfile(int id)
    {
        // Passing the same id does nothing, so the context is notified only on a real change.
        // Passing -1 makes the next getCurrentProfileId restore from the database.
        if (_profileId != id)
        {
            _profileId = id;
            _inInitializer.changeProfile(id);
        }
    }

    public static boolean deleteProfile(int id)
    {
        List<ChildProfile> profiles = getAll();
        // can't delete last profile
        if (profiles.size() == 1) return false;

        // The provider's update takes a list, so the single target is wrapped in one. An id with
        // no matching profile returns false.
        List<ChildProfile> deletedItem = new ArrayList<>(1);
       for (ChildProfile targetProfile : profiles)
        {
            if (targetProfile.getId() == id)
            {
                // preparation of profile for removing
                deletedItem.add(targetProfile);

                // the DeleteById binder makes this update delete the items
                return _provider.update(deletedItem, new ProviderSystem.Binders.DeleteById());
            }
        }

        return false;
    }

    public static void removeUnusedImages()
    {
        List<String> usedFiles = new ArrayList<>();
        List<String> deleteFiles = new ArrayList<>();

        // collect images used by profiles
        List<ChildProfile> profiles = getAll();
        for (ChildProfile item : profiles)
        {
            usedFiles.add(item.getImage());
        }

        // get all files in images storage and choose unused files for deleting
        File imageFolder = new File(Pathes.getChildImagesPath());
        // list() returns null if the folder is missing or unreadable, and then there is nothing
        // to clean up.
        String[] files = imageFolder.list();
        if (files == null) return;
        // A file is kept only if its name exactly equals some profile's image name; every other
        // file in the child images folder is deleted.
        for (String file : files)
        {
            boolean isFileUsed = false;
            for (String usedFile : usedFiles)
            {
                if (file.compareTo(usedFile) == 0)
                {
                    isFileUsed = true;
                    break;
                }
            }

            if (!isFileUsed) deleteFiles.add(file);
        }

        // delete unused files
        for (String deleteFile : deleteFiles)
        {
            File file = new File(FilenameUtils.concat(Pathes.getChildImagesPath() , deleteFile));
            file.delete();
        }
    }
}
