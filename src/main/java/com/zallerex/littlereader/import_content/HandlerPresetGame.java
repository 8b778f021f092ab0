/*
 * Imports game presets together with their audio sets and the links between them, reusing any
 * existing preset matched by guid. prepare sorts each imported profile into a normal, renamed or
 * skipped operation and inserts the new presets in one batch. processAudioSets then reuses the
 * audio sets of skipped presets by audio type, inserts the rest and writes new preset-to-set
 * links. The operation maps, keyed by old ids, are the shared state: commit writes imported
 * parameters onto skipped presets, rollback deletes every new preset, set and link, and fillNew
 * lists the results as product items.
 */
package com.zallerex.littlereader.import_content;

import android.text.TextUtils;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderEntity;
import com.zallerex.littlereader.data_access_layer.ProviderLinks;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.LRLinkPreset;
import com.zallerex.littlereader.entities.LRSet;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.PresetGame;
import com.zallerex.littlereader.entities.SetAudio;
import com.zallerex.littlereader.entities.builders.BuilderPreset;
import com.zallerex.littlereader.entities.builders.BuilderSet;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersGameChoice;
import com.zallerex.littlereader.entities.parameters.Groupable;
import com.zallerex.littlereader.entities.parameters.ParametersFont;
import com.zallerex.littlereader.entities.parameters.ParametersSetAudioGame;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HandlerPresetGame extends HandlerBase {

    /**
     * Maps an old profile id to its operation. It is replaced on each non-empty prepare and read
     * by the audio-set pass, commit, rollback, fillNew and the lookups.
     */
    private Map<Integer, OperationPresetGame> _operations = new HashMap<>();
    /**
     * Maps an old set id to its audio-set operation; processAudioSets fills it.
     */
    private Map<Integer, OperationSetAudio> _operationsSets = new HashMap<>();
    private final BuilderPreset _builder = new BuilderPreset();
    private final BuilderSet _builderSet = new BuilderSet();
    /**
     * Taken from the connector at construction, so HandlerGroup must be registered before this
     * handler; initItem uses it to map old font group ids.
     */
    private final HandlerGroup _handlerGroup;

    public HandlerPresetGame(HandlersConnector connector) {
        super(connector);
        _handlerGroup = connector.get(HandlerGroup.class);
    }

    @Override
    public void prepare(RootEntity root) {

        HolderEntity.HolderPresetGame holder = root.getGames();
        // With no games, the maps keep their previous contents and no sets or links are processed
        // either.
        if (holder.size() == 0) return;

        _operations = new HashMap<>(Common.getHashMapCapacity(holder.size()));

        final List<Preset> targetList = new ArrayList<>(holder.size());
        // Existing game presets go into two lookups: system presets and those with a guid are
        // matched by guid, and the rest only by name.
        final Map<String, PresetGame> existsMapGuid = new HashMap<>();
        // Case-insensitive, so "Quiz" and "quiz" count as the same name.
        final Set<String> existsSetName = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        final ProviderPreset provider = new ProviderPreset();
        for (Preset preset : provider.getByType(Common.EPresetType.GAME, ProviderEntity.ESorting.NONE, false)) {
            final String guid = preset.getGuid();
            if (preset.isSystem() || !TextUtils.isEmpty(guid)) {
                existsMapGuid.put(guid, (PresetGame) preset);
            } else {
                existsSetName.add(preset.getName());
            }
        }

        final AutoNameEngine autoNameEngine = new AutoNameEngine();
        for (EntityGameProfile entity : holder) {
            OperationPresetGame operation;
            final String oldGuid = entity.getGuid();
            // User profile without a guid: it is auto-named against existing names and renamed
            // only if its name is taken. Guid found among existing presets: skipped, reusing that
            // preset. Guid not found: inserted as new, with "(bk)" appended on a name clash, e.g.
            // "Quiz" becomes "Quiz(bk)". System profile with an empty guid: inserted as is.
            if ((entity.state & Common.EState.SYSTEM.flag) == 0 && TextUtils.isEmpty(oldGuid)) {
                final String name = entity.name;
                autoNameEngine.execute(existsSetName, name);
                if (autoNameEngine.isDuplicate()) {
                    operation = new OperationPresetGameRename(autoNameEngine.getName());
                } else {
                    operation = new OperationPresetGameNormal();
                }
            } else {
                if (!(oldGuid == null || oldGuid.isEmpty())) {
                    PresetGame exitstPreset = existsMapGuid.get(oldGuid);
                    if (exitstPreset == null) {
                        // The set holds only names of user presets without a guid, so a clash with
                        // the name of a guid-bearing preset is not seen here.
                        if (existsSetName.contains(entity.name)) {
                            operation = new OperationPresetGameRename(entity.name + "(bk)");
                        } else {
                            operation = new OperationPresetGameNormal();
                        }
                    } else {
                        operation = new OperationPresetGameSkip(exitstPreset);
                    }
                } else {
                    operation = new OperationPresetGameNormal();
                }
            }
            // Skipped operations keep the existing preset as their target, so only the other
            // operations go into the insert batch.
            operation.execute(entity);
            if (operation.getType() != OperationEntity.EOperationType.SKIP) {
                targetList.add(operation.getTargetItem());
            }
            _operations.put(entity.id, operation);
        }

        // One batch insert for all new presets. The release loop comes after it so each operation
        // works with its stored item.
        provider.insert(targetList);

        for (OperationPresetGame operation : _operations.values()) {
            if (operation.getType() != OperationEntity.EOperationType.SKIP) {
                operation.releaseTarget();
            }
        }

        // Must follow the preset insert, because link processing needs each operation's skip and
        // system state.
        processAudioSets(root);

        // The holder is emptied once it has been consumed.
        holder.clear();
    }

    private void processAudioSets(RootEntity root) {
        final HolderEntity.HolderLink holderLinks = root.getLinks();
        final HolderEntity.HolderSet holderSets = root.getSets();

        final Map<Integer, List<SetAudio>> existsAudioMapSetId = new HashMap<>();
        final ProviderSet providerSet = new ProviderSet();

        // Sorting groups the links by keyId. The key-change check below then loads each skipped
        // preset's audio sets once and reuses them for its following links.
        holderLinks.sortByKey();
        // Old set ids linked to existing system presets
        Set<Integer> systemSetIds = new HashSet<>();
        List<SetAudio> cacheAudios = null;
        // 0 doubles as "no key yet", so a link whose keyId is 0 leaves the cache at its initial
        // null.
        int keyId = 0;
        boolean isSystem = false;
        for (EntityLink link : holderLinks) {
            // Only links from a preset to a set that is not of word type are considered here.
            if (link.descendantType == Common.EDescendant.SET.ordinal() && link.descendantSubType != Common.ESetType.WORD.ordinal()) {
                if (keyId != link.keyId) {
                    OperationPresetGame operationPresetGame = _operations.get(link.keyId);
                    // Presets inserted fresh, or not imported, have no existing audio sets to
                    // reuse. For a skipped preset, its current audio sets become the candidates
                    // for every old set it linked.
                    if (operationPresetGame == null || operationPresetGame.getType() != OperationEntity.EOperationType.SKIP) {
                        cacheAudios = null;
                        isSystem = false;
                    } else {
                        cacheAudios = providerSet.getAudios(operationPresetGame.targetId, false);
                        isSystem = operationPresetGame.isSystem;
                    }
                    keyId = link.keyId;
                }
                if (cacheAudios != null) {
                    // Every old set id linked to one skipped preset maps to the same audio list;
                    // the set pass picks from it by type.
                    existsAudioMapSetId.put(link.descendantId, cacheAudios);
                    if (isSystem) {
                        systemSetIds.add(link.descendantId);
                    }
                }
            }
        }

        _operationsSets = new HashMap<>(Common.getHashMapCapacity(holderSets.size()));

        final List<LRSet> setTargetList = new ArrayList<>(holderSets.size());
        BuilderSet builder = new BuilderSet();
        for (EntitySet entitySet : holderSets) {
            OperationSetAudio operation;
            if (existsAudioMapSetId.containsKey(entitySet.id)) {
                // A throwaway audio unit is built only to parse the imported parameters and read
                // their audio type.
                SetAudio setAudio = (SetAudio) builder.getUnit(Common.ESetType.AUDIO.ordinal());
                setAudio.initializeStringParameters(entitySet.paremeters);
                Common.EAudioType audioType = ((ParametersSetAudioGame)setAudio.getParams()).getAudioType();

                SetAudio findSetAudio = null;
                // The first existing audio of the same type wins. If none matches, findSetAudio
                // stays null and the skipped operation has no target.
                for (SetAudio audio : existsAudioMapSetId.get(entitySet.id)) {
                    if (((ParametersSetAudioGame)audio.getParams()).getAudioType() == audioType) {
                        findSetAudio = audio;
                        break;
                    }
                }

                // No insert for this set: the skipped operation points at the existing audio, so
                // releaseTarget takes that audio's id.
                operation = new OperationSetAudioSkipped(findSetAudio);
                operation.isSystem = systemSetIds.contains(entitySet.id);
            } else {
                operation = new OperationSetAudio();
                operation.execute(entitySet);
                operation.isSystem = systemSetIds.contains(entitySet.id);
                setTargetList.add(operation.getTargetItem());
            }
            _operationsSets.put(entitySet.id, operation);
        }

        final ProviderSet provider = new ProviderSet();
        provider.insert(setTargetList);

        // New sets take their inserted id here, and skipped sets the id of the matched audio. A
        // skipped set without a match keeps its targetId unchanged.
        for (OperationSetAudio operation : _operationsSets.values()) {
            operation.releaseTarget();
        }

        final List<LRLinkPreset> linkTargetList = new ArrayList<>(holderLinks.size());
        for (EntityLink link : holderLinks) {
            // Links to reused sets already exist through the skipped preset, and non-audio links
            // were never handled, so only links to newly inserted audio sets are rebuilt.
            if (existsAudioMapSetId.containsKey(link.descendantId) || link.descendantType != Common.EDescendant.SET.ordinal() || link.descendantSubType == Common.ESetType.WORD.ordinal()) continue;

            LRLinkPreset targetLink = LRLinkPreset.create();
            // Both lookups are dereferenced directly, so every kept link's key must be an imported
            // profile and its descendant an imported set.
            OperationPresetGame operationTargetLink = _operations.get(link.keyId);
            targetLink.setKeyId(operationTargetLink.targetId);
            targetLink.setDescendant(Common.EDescendant.SET);
            OperationSetAudio operationAudio = _operationsSets.get(link.descendantId);
            // Overwrites the set's system flag with its preset's, so getSystemSets and fillNew
            // follow the owning preset.
            operationAudio.isSystem = operationTargetLink.isSystem;
            // Old ids are swapped for the new ones, while sort key, parameters and tag carry over
            // unchanged.
            targetLink.setDescendantId(operationAudio.targetId);
            targetLink.setDescendantType(Common.ESetType.AUDIO.ordinal());
            targetLink.setSortKey(link.sortKey);
            targetLink.initilizeStringParameters(link.paremeters);
            targetLink.setTagKey(link.tagKey);
            linkTargetList.add(targetLink);
        }

        final ProviderLinks providerLinks = new ProviderLinks();
        providerLinks.insert(linkTargetList);
        // New link ids are kept only so rollback can delete them.
        _newLinks = new ArrayList<>(linkTargetList.size());
        for (LRLinkPreset li : linkTargetList) _newLinks.add(li.getId());
    }

    /**
     * Empty because every insert already happens in prepare.
     */
    @Override
    public void execute() {

    }

    private List<Integer> _newLinks;
    /**
     * Deletes the inserted sets, presets and links. Skipped operations are excluded because their
     * targets existed before the import. Null checks cover a prepare that never ran.
     */
    @Override
    public void rollback() {
        if (_operationsSets != null && _operationsSets.size() > 0) {
            final List<Integer> operations = new ArrayList<>(_operationsSets.size());
            for (OperationSetAudio o : _operationsSets.values()) {
                if (o.getType() != OperationEntity.EOperationType.SKIP) {
                    operations.add(o.targetId);
                }
            }
            final ProviderSet providerSet = new ProviderSet();
            providerSet.deleteIds(operations, false);
        }
        if (_operations != null && _operations.size() > 0) {
            final List<Integer> operations = new ArrayList<>(_operations.size());
            for (OperationPresetGame o : _operations.values()) {
                if (o.getType() != OperationEntity.EOperationType.SKIP) {
                    operations.add(o.targetId);
                }
            }
            final ProviderPreset providerPreset = new ProviderPreset();
            providerPreset.deleteIds(operations, false);
        }
        if (_newLinks != null) {
            final ProviderLinks providerLinks = new ProviderLinks();
            providerLinks.deleteIds(_newLinks, false);
        }
    }

    /**
     * Only here are the imported parameters, already applied in memory to skipped presets by their
     * execute, written back through the provider's parameters binder. New presets need no update.
     */
    @Override
    public void commit() {
        if (_operations == null) return;

        final List<Preset> updateTargetList = new ArrayList<>();
        for (OperationPresetGame operation : _operations.values()) {
            if (operation.getType() == OperationEntity.EOperationType.SKIP) {
                updateTargetList.add(operation.getTargetItem());
            }
        }

        if (updateTargetList.size() > 0) {
            final ProviderPreset providerPreset = new ProviderPreset();
            providerPreset.update(updateTargetList, providerPreset.new BinderParameters());
        }
    }

    /**
     * Returns null for an old id that was not imported.
     */
    public OperationPresetGame getOperationByOldId(int id) {
        return _operations.get(id);
    }

    public OperationSetAudio getOperationSetByOldId(int id) {
        return _operationsSets.get(id);
    }

    /**
     * Collects the target ids of the set operations flagged as system.
     */
    public Set<Integer> getSystemSets() {
        Set<Integer> systemSetIds = new HashSet<>();
        if (_operationsSets != null) {
            for (OperationSetAudio o : _operationsSets.values()) {
                if (o.isSystem) {
                    systemSetIds.add(o.targetId);
                }
            }

        }
        return systemSetIds;
    }

    /**
     * Adds one item per preset operation, skipped ones included, with system presets getting the
     * fixed value -10 instead of their id. Sets are listed only when some preset operation exists,
     * and only those with a positive target id.
     */
    @Override
    public void fillNew(int productId, List<ProductItemEntity> items) {
        if (_operations.size() > 0) {
            for (OperationPresetGame o : _operations.values()) {
                ProductItemEntity item = new ProductItemEntity();
                item.setProductId(productId);
                item.setValueId(o.isSystem ? -10 : o.targetId);
                item.setType(StoreCommon.EProductsEntities.PRESET);
                item.setState(StoreCommon.EProductState.Normal);
                item.addFlags(2);
                items.add(item);
            }
            if (_operationsSets.size() > 0) {
                for (OperationSetAudio o : _operationsSets.values()) {
                    if (o.targetId > 0) {
                        ProductItemEntity item = new ProductItemEntity();
                        item.setProductId(productId);
                        item.setValueId(o.isSystem ? -10 : o.targetId);
                        item.setType(StoreCommon.EProductsEntities.SET);
                        item.setState(StoreCommon.EProductState.Normal);
                        item.addFlags(2);
                        items.add(item);
                    }
                }
            }
        }
    }

    /**
     * Builds a new audio set from an imported set entity. Its targetId is filled by releaseTarget
     * after the insert.
     */
    public class OperationSetAudio extends OperationCompoundEntity<EntitySet, LRSet> {
        @Override
        public void execute(EntitySet entity) {
            LRSet targetItem = _builderSet.getUnit(Common.ESetType.AUDIO.ordinal());
            setTargetItem(targetItem);
            initItem(entity, targetItem);
        }
        @Override
        public OperationEntity.EOperationType getType() {
            return OperationEntity.EOperationType.NORMAL;
        }

        @Override
        protected void releaseTarget() {
            LRSet targetItem = getTargetItem();
            if (targetItem != null) {
                this.targetId = targetItem.getId();
            }
        }

        /**
         * First set from the system-set lookup, then overwritten with the owning preset's flag
         * during link processing.
         */
        boolean isSystem;
    }

    /**
     * Stands for a reused existing audio set: no target is built and execute does nothing. The
     * SKIP type keeps it out of rollback's deletes.
     */
    private class OperationSetAudioSkipped extends OperationSetAudio {
        protected OperationSetAudioSkipped(SetAudio targetSetItem) {
            setTargetItem(targetSetItem);
        }

        @Override
        public void execute(EntitySet entity) {}

        @Override
        public OperationEntity.EOperationType getType() {
            return OperationEntity.EOperationType.SKIP;
        }
    }

    /**
     * Base for the preset operations; isSystem is set by the Normal and Skip execute and stays
     * false for Rename.
     */
    public abstract class OperationPresetGame extends OperationCompoundEntity<EntityGameProfile, Preset> {
        boolean isSystem;
        /**
         * Copies the imported fields onto the target. A grouped font's old group id is then
         * replaced with the new group's id from HandlerGroup, which must hold a group for that old
         * id because the result is dereferenced.
         */
        protected <T extends PresetGame> void initItem(EntityGameProfile entity, T targetItem) {
            targetItem.setParentId(entity.parentId);
            targetItem.setSortKey(entity.sortKey);
            targetItem.setTagKey(entity.tagKey);
            targetItem.initializeStringParameters(entity.paremeters, true);
            targetItem.setName(entity.name);
            targetItem.setStateFlag(entity.state);

            IParametersGameChoice parameters = (IParametersGameChoice)targetItem.getGamePlayback();
            Groupable<ParametersFont> groupableFont  = parameters.getFont();
            if (groupableFont.isGroup()) {
                groupableFont.setGroupId(_handlerGroup.getGroupByOLdId(groupableFont.getGroupId()).getId());
            }
        }
    }

    public class OperationPresetGameNormal extends OperationPresetGame {
        @Override
        public void execute(EntityGameProfile entity) {
            PresetGame targetItem = (PresetGame)_builder.getUnit(entity.presetType);
            setTargetItem(targetItem);
            initItem(entity, targetItem);
            // The preset counts as system only when it is flagged system and
            // GameExtension.isDefault accepts its guid.
            isSystem = targetItem.isSystem() && ProviderPreset.GameExtension.isDefault(targetItem.getGuid());
        }

        @Override
        public EOperationType getType() {
            return EOperationType.NORMAL;
        }
    }

    public class OperationPresetGameSkip extends OperationPresetGame {
        /**
         * targetId comes straight from the existing preset, so links can point at it without an
         * insert.
         */
        public OperationPresetGameSkip(PresetGame targetItem) {
            setTargetItem(targetItem);
            this.targetId = targetItem.getId();
        }

        @Override
        public void execute(EntityGameProfile entity) {
            Preset targetItem = getTargetItem();
            // Only the parameters come from the import; the existing preset's other fields stay as
            // they are. The change is stored by commit.
            targetItem.initializeStringParameters(entity.paremeters, true);
            isSystem = targetItem.isSystem() && ProviderPreset.GameExtension.isDefault(targetItem.getGuid());
        }

        @Override
        public EOperationType getType() {
            return EOperationType.SKIP;
        }
    }

    /**
     * Creates a new preset copied from the import but carrying the name chosen in prepare.
     */
    private class OperationPresetGameRename extends OperationPresetGame {
        private final String _newName;
        public OperationPresetGameRename(String newName) {
            _newName = newName;
        }

        @Override
        public void execute(EntityGameProfile entity) {
            Preset targetItem = _builder.getUnit(entity.presetType);
            setTargetItem(targetItem);
            initItem(entity, targetItem);
        }

        @Override
        public EOperationType getType() {
            return EOperationType.RENAME;
        }

        /**
         * execute passes a Preset, which selects this method; it runs the shared copy and then
         * replaces the name.
         */
        @Override
        protected void initItem(EntityGameProfile entity, Preset targetItem) {
            super.initItem(entity, (PresetGame) targetItem);
            targetItem.setName(_newName);
        }
    }
}
