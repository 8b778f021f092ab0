/*
 * Stores a child profile as a system item whose name, image, description, excluded course ids and
 * external parameter pairs live in an enum-keyed members map. initializeByProtocolFirst fills that
 * map from a parsed key-value map, using an empty string or an empty collection for each missing
 * key. getParameters writes the same keys back, so a profile survives a round trip. Course access
 * works by exclusion: every course is allowed unless its id was excluded.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.ParametersPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ChildProfile extends SystemItem {

    /**
     * Keys of the serialized map; reading and writing must use the same strings.
     */
    private static final String TChildName = "CName";
    private static final String TImage = "Img";
    private static final String TDescription = "desc";
    private static final String TExcludeCourses = "Exclude";

    private static final String CoursesSeparator = "|";

    private enum EParameters {
        Name, Image, Description, Exclude, External
    }

    protected ChildProfile() {
    }

    public ChildProfile(SystemItemBase base) {
        super(base);
    }

    public String getDescription() {
        return getP(String.class, EParameters.Description);
    }

    public void setDescription(String value) {
        setP(EParameters.Description, value);
    }

    public String getChildName() {
        return getP(String.class, EParameters.Name);
    }

    public void setChildName(String value) {
        setP(EParameters.Name, value);
    }

    public String getImage() {
        return getP(String.class, EParameters.Image);
    }

    public void setImage(String value) {
        setP(EParameters.Image, value);
    }

    public void allowCourses(Integer... keys) {
        Set<Integer> exclude = getExclude();
        // Called with no keys, every exclusion is dropped so all courses are allowed; otherwise
        // only the given ids are removed.
        if (keys.length == 0) {
            exclude.clear();
        } else {
            for (Integer key : keys) {
                exclude.remove(key);
            }
        }
    }

    public boolean isAllowCourse(int key) {
        return !getExclude().contains(key);
    }

    public void excludeCourse(int key) {
        Set<Integer> exclude = getExclude();
        exclude.add(key);
    }

    private Set<Integer> getExclude() {
        return getP(Set.class, EParameters.Exclude);
    }

    private List<ParametersPair> getExternal() {
        return getP(List.class, EParameters.External);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();
        setSystemType(Common.ESystemItemType.CHILD_PROFILE);
    }

    @Override
    protected void initializeByProtocolFirst(Map<String, String> p,Map<Enum, Object> members) {
        super.initializeByProtocolFirst(p,members);
        //description
        if (p.containsKey(TDescription)) {
            members.put(EParameters.Description, p.get(TDescription));
        } else {
            members.put(EParameters.Description, "");
        }
        //name
        if (p.containsKey(TChildName)) {
            members.put(EParameters.Name, p.get(TChildName));
        } else {
            members.put(EParameters.Name, "");
        }
        //img
        if (p.containsKey(TImage)) {
            members.put(EParameters.Image, p.get(TImage));
        } else {
            members.put(EParameters.Image, "");
        }
        //exclude
        if (p.containsKey(TExcludeCourses)) {
            // Example: "3|7|" parses to {3, 7}.
            Set<Integer> exclude = new HashSet<Integer>(parseCourses(p.get(TExcludeCourses)));
            members.put(EParameters.Exclude, exclude);
        } else {
            members.put(EParameters.Exclude, new HashSet<Integer>());
        }
        //external
        members.put(EParameters.External, new ArrayList<ParametersPair>());
        // External pairs sit under consecutive numeric keys "0", "1" and so on, and reading stops
        // at the first missing index. With keys 0, 1 and 3, only the first two are read.
        int i = 0;
        while (true) {
            String key = String.valueOf(i);
            if (p.containsKey(key)) {
                ParametersPair pair = ParametersPair.create(this, p.get(key));
                setExternal(pair);
            } else {
                return;
            }
            i++;
        }
    }

    private Set<Integer> parseCourses(String string) {
        Set<Integer> result = new HashSet<Integer>();

        // Pattern.quote is needed because | is regex alternation. Empty parts, from a leading or
        // doubled separator or an empty string, are skipped, and a non-numeric part throws
        // NumberFormatException.
        String[] parts = string.split(Pattern.quote(CoursesSeparator));
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                result.add(Integer.parseInt(part));
            }
        }
        return result;
    }

    @Override
    protected Map<String, String> getParameters(int level, Common.ECompatibility compatibility) {
        Map<String, String> p = super.getParameters(level, compatibility);

        //exclude
        StringBuilder exclude = new StringBuilder();
        // Each id is followed by the separator in HashSet order, giving e.g. "3|7|"; parseCourses
        // tolerates the trailing separator.
        for (Integer id : getExclude()) {
            exclude.append(id);
            exclude.append(CoursesSeparator);
        }
        p.put(TExcludeCourses, exclude.toString());
        //name
        p.put(TChildName, getChildName());
        //img
        p.put(TImage, getImage());
        //description
        p.put(TDescription, getDescription());
        //external
        List<ParametersPair> external = getExternal();
        // Nested pairs are serialized one level deeper, under the same index keys the reader loops
        // over.
        int currentLevel = level + 1;
        if (external.size() > 0) {
            for (int i = 0; i < external.size(); i++) {
                p.put(String.valueOf(i), external.get(i).getParameters(currentLevel, compatibility));
            }
        }
        return p;
    }

    public void setExternal(ParametersPair pair) {
        List<ParametersPair> external = getExternal();
        boolean isNew = true;
        // Pairs are unique by key: a pair whose key already exists replaces the old one in place
        // and keeps its index.
        for (int i = 0; i < external.size(); i++) {
            if (external.get(i).getKey().equals(pair.getKey())) {
                external.set(i, pair);
                isNew = false;
                break;
            }
        }
        if (isNew) {
            external.add(pair);
        }
    }

    public ParametersPair getExternal(String name) {
        ParametersPair result = null;
        List<ParametersPair> external = getExternal();
        for (int i = 0; i < external.size(); i++) {
            if (external.get(i).getKey().equals(name)) {
                result = external.get(i);
                break;
            }
        }
        // When no pair matches, a fresh pair for this profile is returned, but this method does
        // not add it to the list; pass it to setExternal to keep it.
        if (result == null) {
            result = ParametersPair.create(this);
        }
        return result;
    }

    public static ChildProfile create() {
        return build(new ChildProfile());
    }
}
