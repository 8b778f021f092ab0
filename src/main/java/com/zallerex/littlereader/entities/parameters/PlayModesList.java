/*
 * Holds an ordered list of play modes and provides shared preset sequences built with the varargs
 * constructor, which appends the modes in the order given. Equality depends on position: two lists
 * match only when they have the same length and the same mode at every index, so MediaWord and
 * WordMedia are unequal.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common.EPlayMode;

import java.util.ArrayList;
import java.util.Collection;

public class PlayModesList extends ArrayList<EPlayMode> {

	public PlayModesList(int initialCapacity) {
		super(initialCapacity);
	}

	public PlayModesList(EPlayMode... modes) {
		for (EPlayMode mode : modes) {
			this.add(mode);
		}
	}

	public PlayModesList(Collection<EPlayMode> collection) {
		super(collection);
	}

	@Override
	public boolean equals(Object o) {
		// Anything that is not a PlayModesList, including null, is unequal; any other list goes to
		// the element-wise overload below.
		return !(o instanceof PlayModesList) ? false : equals((PlayModesList) o);
	}

	public static final PlayModesList WordMedia = new PlayModesList(EPlayMode.WORD, EPlayMode.MEDIA);

	public static final PlayModesList WordMediaWord = new PlayModesList(EPlayMode.WORD, EPlayMode.MEDIA, EPlayMode.WORD);

	public static final PlayModesList MediaWord = new PlayModesList(EPlayMode.MEDIA, EPlayMode.WORD);

	public static final PlayModesList Word = new PlayModesList(EPlayMode.WORD);

	public static final PlayModesList Picture = new PlayModesList(EPlayMode.PICTURE);

	public static final PlayModesList PictureWord = new PlayModesList(EPlayMode.PICTURE, EPlayMode.WORD);

	public static final PlayModesList Nothing = new PlayModesList(EPlayMode.NONE);

	public String toString() {
		final StringBuilder builder = new StringBuilder();
		for (EPlayMode mode : this) {
			// Each mode's string is appended with no separator between entries.
			builder.append(mode.toString());
		}
		return builder.toString();
	};

	public boolean equals(PlayModesList list) {
		boolean isEqual = false;
		// Two empty lists count as equal, because the loop never runs and isEqual stays true.
		if (list != null && list.size() == this.size()) {
			isEqual = true;
			for (int i = 0; i < this.size(); i++) {
				isEqual = list.get(i) == this.get(i) ? true : false;
				if (!isEqual)
					break;
			}
		}
		return isEqual;
	}
}
