/*
 * Imports presets from a parsed RootEntity into the store in two phases, keeping a map from each
 * preset's old id to an operation that holds its new target item. prepare builds those operations
 * and picks a renaming operation when a preset's name clashes with presets already in the target
 * folder. It also groups the word links that carry parameters by their old preset id. execute
 * inserts all presets, then writes link rows to words, nested presets or games, and preset
 * profiles, translating old ids through the operations of other handlers reached via the shared
 * HandlersConnector. rollback, fillNew and getStatusItems all work from the same operation map
 * that prepare fills.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.ProviderFolder;
import com.zallerex.littlereader.data_access_layer.ProviderLinks;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.LRLinkPreset;
import com.zallerex.littlereader.entities.LRPreset;
import com.zallerex.littlereader.entities.builders.BuilderPreset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.interfaces.IParametersWord;
import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;
import com.zallerex.littlereader.entities.productEntities.StatusEntity;
import com.zallerex.littlereader.entities.proxy.IProxyEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HandlerPreset extends HandlerBase{

    private final ProviderPreset _provider;
    private final BuilderPreset _builder;
    private final HandlerFiles _handlerFiles;
    private final HandlerGroup _handlerGroup;
    /**
     * Keyed by each preset's old id from the import; prepare replaces it with a presized map when
     * there are presets, otherwise the empty map from the constructor stays.
     */
    private Map<Integer, OperationPreset> _operations;
    /**
     * Presize for the link list in execute: one per word id and nested preset id, plus one per
     * preset with a profile; the list still grows if more links are added.
     */
    private int _linksCapacity;
    /**
     * Old preset id to its links of set type WORD, which carry parameters; filled at the end of
     * prepare and read by createLinkWords.
     */
    private final Map<Integer, List<EntityLink>> _titleLinks;

    public HandlerPreset(HandlersConnector handlersConnector) {
        super(handlersConnector);
    _operations = new HashMap<>();
    _provider = new ProviderPreset();
    _builder = new BuilderPreset();
    // These handlers are fetched here because initItem of every operation uses them to remap image
    // names and font group ids.
    _handlerFiles = handlersConnector.get(HandlerFiles.class);
    _handlerGroup = handlersConnector.get(HandlerGroup.class);
        _titleLinks = new HashMap<>();
    }

    @Override
    public void prepare(RootEntity rootEntity) {
        HolderEntity.HolderPreset holderPreset = rootEntity.getPresets();
        // With no presets, the operation map stays empty and the link lookup table is not filled.
        if(holderPreset.size() ==0)
            return;

        _operations = new HashMap<>(Common.getHashMapCapacity(holderPreset.size()));
        HandlerFolder handlerFolder = getConnector().get(HandlerFolder.class);
        AutoNameEngine autoNameEngine = new AutoNameEngine();
        // curParentId, map and targetParentId cache the folder lookup across consecutive presets;
        // they are refreshed only when parentId differs from the previous entry's.
        int curParentId = 0;
        Map<String, IProxyEntity> map = null;
        _linksCapacity =0;
        int targetParentId = -1;
        for (EntityLRPreset entityItem : holderPreset) {
            _linksCapacity +=entityItem.wordsIds.size();
            _linksCapacity +=entityItem.presetsIds.size();
            if(entityItem.presetProfile > 0)
                _linksCapacity++;
            if(curParentId!=entityItem.parentId){
                curParentId = entityItem.parentId;
                // When the folder handler has an operation for the old folder id, the preset goes
                // to that operation's targetId.
                HandlerFolder.OperationFolder operationFolder = handlerFolder.getOperationByOldId(entityItem.parentId);
                if(operationFolder!=null){
                    targetParentId = operationFolder.targetId;
                    // the folder already exists, so names of its presets may collide
                    if(operationFolder.getType()== OperationEntity.EOperationType.SKIP)
                        map= this._provider.getProxyMapNameByParent(targetParentId);
                    else
                        map=null;
                }else {
                    // With no folder operation, only presets of the root category get a target
                    // parent, along with the names already under it for clash checks; the others
                    // get -1, which leaves the parent set by the operation untouched.
                    if(entityItem.parentId==ProviderFolder.RootCategoryId){
                        targetParentId = entityItem.parentId;
                        map = this._provider.getProxyMapNameByParent(targetParentId);
                    }else {
                        map = null;
                        targetParentId = -1;
                    }
                }

            }
            OperationPreset operationWord;
            // Names are checked only when the target folder already holds presets; importing a
            // preset whose name is already there yields a rename operation carrying the engine's
            // new name.
            if(map!= null && map.size()!=0) {
                autoNameEngine.execute(map,entityItem.name);
                if(autoNameEngine.isDuplicate())
                    operationWord=new OperationPresetRename(autoNameEngine.getName());
                else operationWord=new OperationPresetNormal();
            }
            else operationWord = new OperationPresetNormal();

            operationWord.execute(entityItem);
            if(targetParentId!=-1)
                operationWord.getTargetItem().setParentId(targetParentId);

            // Keyed by old id so createLinkPresets and other handlers can resolve references to
            // this preset.
            _operations.put(entityItem.id,operationWord);
        }
        // Source entries are dropped once each operation holds its data.
        holderPreset.clear();

        for (EntityLink link : rootEntity.getLinks(true)) {
            // Only links whose descendant is a set of type WORD are kept, grouped by keyId, the
            // old preset id they belong to.
            if(link.descendantType!=Common.EDescendant.SET.ordinal() || link.descendantSubType!= Common.ESetType.WORD.ordinal())
                continue;
            List<EntityLink> list = _titleLinks.get(link.keyId);
            if(list==null){
                list = new ArrayList<>();
                _titleLinks.put(link.keyId,list);
            }
            list.add(link);
        }
    }

    @Override
    public void execute() {
        // Presets are inserted in one batch before any link is built, and each target is released
        // after the insert, which records its parentId for getStatusItems.
        if(_operations !=null){
            List<LRPreset> list = new ArrayList<>(_operations.size());
            for (OperationPreset operationPreset : _operations.values()) {
                list.add(operationPreset.getTargetItem());
            }
            _provider.insert(list);
            for (OperationPreset operationPreset : _operations.values()) {
                operationPreset.releaseTarget();
            }
        }
        // Links for all presets are gathered into one list and written with a single insert at the
        // end.
        List<LRLinkPreset> linkPresets = new ArrayList<>(_linksCapacity);
        HandlersConnector handlersConnector = getConnector();
        HandlerWord handlerWord = handlersConnector.get(HandlerWord.class);
        HandlerPresetProfile presetProfile = handlersConnector.get(HandlerPresetProfile.class);
        HandlerPresetGame handlerPresetGame = handlersConnector.get(HandlerPresetGame.class);
        // The entry key is the old preset id, which createLinkWords needs to find that preset's
        // parameterized word links.
        for (Map.Entry<Integer, OperationPreset> entry : _operations.entrySet()) {
            OperationPreset operation = entry.getValue();
            createLinkWords(operation,entry.getKey(),handlerWord,linkPresets);
            createLinkProfiles(operation,presetProfile,linkPresets);
            createLinkPresets(operation,handlerPresetGame,linkPresets);
        }
        ProviderLinks links = new ProviderLinks();
        links.insert(linkPresets);
    }

    private void createLinkWords(OperationPreset operation,int oldPresetId,HandlerWord handlerWord,List<LRLinkPreset> linkPresets){
        // Null when the preset has no parameterized word links.
        List<EntityLink> titleLinks = _titleLinks.get(oldPresetId);
        // words with an explicit link are written below, together with their parameters
        Set<Integer> idNoWriteSet = new HashSet<>();
        if(titleLinks!=null){
            for (EntityLink titleLink : titleLinks) {
                if(titleLink.descendantType==Common.EDescendant.SET.ordinal())
                    idNoWriteSet.add(titleLink.descendantId);
            }
        }
        // Example: wordsIds holds old words 5 and 7 and a parameterized link exists for 7; word 5
        // gets a plain link here, word 7 is skipped and gets its link with parameters in the loop
        // below, so each word is linked once.
        for (EntryId id : operation.wordsIds) {
            if(idNoWriteSet.contains(id.id))
                continue;
            HandlerWord.OperationWord wordOperation = handlerWord.getOperationByOldId(id.id);
            // Words the word handler has no operation for are left without a link.
            if(wordOperation==null)
                continue;
            LRLinkPreset linkPreset = LRLinkPreset.create();
            linkPresets.add(linkPreset);
            linkPreset.setKeyId(operation.targetId);
            linkPreset.setDescendant(Common.EDescendant.SET);
            linkPreset.setDescendantType(Common.ESetType.WORD.ordinal());
            linkPreset.setDescendantId(wordOperation.targetId);
            linkPreset.setSortKey(id.sortKey);
            linkPreset.setTagKey("");
        }
        if(titleLinks!=null){
            for (EntityLink titleLink : titleLinks) {
                HandlerWord.OperationWord wordOperation = handlerWord.getOperationByOldId(titleLink.descendantId);
                if(wordOperation==null)
                    continue;
                LRLinkPreset linkPreset = LRLinkPreset.create();
                linkPresets.add(linkPreset);
                linkPreset.setKeyId(operation.targetId);
                linkPreset.setDescendant(Common.EDescendant.SET);
                linkPreset.setDescendantType(Common.ESetType.WORD.ordinal());
                linkPreset.setDescendantId(wordOperation.targetId);
                linkPreset.initilizeStringParameters(titleLink.paremeters);
                linkPreset.setSortKey(titleLink.sortKey);
                linkPreset.setTagKey("");
            }
        }
        // The list is the same object as the source entity's wordsIds, so emptying it here empties
        // that list too.
        operation.wordsIds.clear();
    }

    private void createLinkPresets(OperationPreset operation,HandlerPresetGame handlerPresetGame,List<LRLinkPreset> linkPresets){
        for (EntryId id : operation.presetsIds) {
            OperationEntity operationPresetSource = null;
            boolean isGame =false;

            // The game handler is asked first, so an old id known to both handlers is linked as a
            // game.
            OperationEntity operationGame = handlerPresetGame.getOperationByOldId(id.id);
            if(operationGame!=null) {
                isGame = true;
                operationPresetSource = operationGame;
            }
            else{
                OperationPreset operationPreset = getOperationByOldId(id.id);
                if(operationPreset!=null) {
                    operationPresetSource = operationPreset;
                }
            }
            // Ids unknown to both handlers are dropped.
            if(operationPresetSource==null)
                continue;
            LRLinkPreset linkPreset = LRLinkPreset.create();
            linkPreset.setKeyId(operation.targetId);
            linkPreset.setDescendant(Common.EDescendant.PRESET);
            linkPresets.add(linkPreset);
            if(isGame)
                linkPreset.setDescendantType(Common.EPresetType.GAME.ordinal());
            else linkPreset.setDescendantType(((OperationPreset)operationPresetSource).presetType);
            linkPreset.setDescendantId(operationPresetSource.targetId);
            linkPreset.setSortKey(id.sortKey);
            linkPreset.setTagKey("");
        }
        operation.presetsIds.clear();
    }

    private void createLinkProfiles(OperationPreset operation,HandlerPresetProfile presetProfile,List<LRLinkPreset> linkPresets){
        // Only a positive old profile id means the preset has a profile; unlike the other links,
        // no sort key is set here.
        if(operation.presetProfile >0){
            HandlerPresetProfile.OperationProfile profileOperation = presetProfile.getOperationByOldId(operation.presetProfile);
            if(profileOperation!=null){
                LRLinkPreset linkPreset = LRLinkPreset.create();
                linkPresets.add(linkPreset);
                linkPreset.setKeyId(operation.targetId);
                linkPreset.setDescendant(Common.EDescendant.OVERRIDE_PRESET);
                linkPreset.setDescendantType(Common.EOverrideType.PRESET_PROFILE.ordinal());
                linkPreset.setDescendantId(profileOperation.targetId);
                linkPreset.setTagKey("");
            }
        }
    }
    @Override
    public void rollback() {
        // Deletes the inserted presets by their target ids, then the links keyed on those ids.
        if(_operations!=null) {
            List<Integer> ids = new ArrayList<>(_operations.size());
            for (OperationPreset operationWord : _operations.values()) {
                ids.add(operationWord.targetId);
            }
            _provider.deleteIds(ids, false);
            new ProviderLinks().deleteByKey(ids);
        }
    }

    @Override
    public void commit() {

    }
    /**
     * Null when the old id was not among the presets this handler prepared.
     */
    private OperationPreset getOperationByOldId(int oldId){
        return _operations.get(oldId);
    }
    @Override
    public void fillNew(int productId,List<ProductItemEntity> productItemEntities) {
        // One product item per imported preset, typed PRESET with Normal state.
        for (OperationPreset operationPreset : _operations.values()) {
            ProductItemEntity productItemEntity = new ProductItemEntity();
            productItemEntity.setProductId(productId);
            productItemEntity.setValueId(operationPreset.targetId);
            productItemEntity.setType(StoreCommon.EProductsEntities.PRESET);
            productItemEntity.setState(StoreCommon.EProductState.Normal);
            productItemEntities.add(productItemEntity);
        }
    }

    public List<StatusEntity> getStatusItems(int productId,int type,String time) {
        if(_operations==null)
            return new ArrayList<>();
        List<StatusEntity> statusEntities = new ArrayList<>(_operations.size());
        HandlerFolder handlerFolder = getConnector().get(HandlerFolder.class);
        // A type of 0 counts the presets up and any other value counts them down; each preset also
        // updates the status of its parent folder.
        boolean increase = type==0;
        for (OperationPreset presetOperation : _operations.values()) {
            StatusEntity statusEntity = new StatusEntity();
            statusEntity.setProductId(productId);
            statusEntity.setTime(time);
            statusEntity.setObjectId(presetOperation.targetId);
            statusEntity.setObjectType(Common.EType.PRESET.ordinal());
            // parentId is the value recorded in releaseTarget, so this relies on execute having
            // run first.
            statusEntity.setParentId(presetOperation.parentId);
            statusEntity.incrementStatus(increase);
            handlerFolder.updateStatus(presetOperation.parentId,increase);
            statusEntities.add(statusEntity);
        }
        return statusEntities;
    }

    //region operations
    public abstract class OperationPreset extends OperationCompoundEntity<EntityLRPreset,LRPreset>{
        /**
         * These fields hold the entity's own lists; the link builders read them and then clear
         * them.
         */
        List<EntryId> wordsIds;
        List<EntryId> presetsIds;
        int presetProfile;
        int presetType;
        int parentId;

        @Override
        protected void initItem(EntityLRPreset entity, LRPreset target) {
            super.initItem(entity, target);
            wordsIds = entity.wordsIds;
            presetsIds = entity.presetsIds;
            presetProfile = entity.presetProfile;
            presetType = entity.presetType;
            target.setAuthorName(entity.authorName);
            // The image name is mapped through the files handler; without a mapping the image is
            // set to an empty string.
            String renameImage = _handlerFiles.getMappingName(entity.previewImage);
            target.setImage(renameImage ==null?"":renameImage);
            IParametersWord pWord = target.getPWord();
            // Old font group ids are replaced with new group ids; an id the group handler does not
            // know is kept as it was.
            if(pWord.getFont().isGroup()) {
                IProxyEntity groupByOLdId = _handlerGroup.getGroupByOLdId(pWord.getFont().getGroupId());
                if(groupByOLdId!=null)
                    pWord.getFont().setGroupId(groupByOLdId.getId());
            }
            else {
                IProxyEntity groupByOLdId = _handlerGroup.getGroupByOLdId(pWord.getFontGroupId());
                if(groupByOLdId!=null)
                    target.getPWord().setFontGroupId(groupByOLdId.getId());
            }
        }

        @Override
        protected void releaseTarget() {
            // The parent id is read before the base release so it stays usable by getStatusItems
            // after the target item is released.
            parentId = getTargetItem().getParentId();
            super.releaseTarget();
        }
    }

    public class OperationPresetNormal extends OperationPreset{

        @Override
        public void execute(EntityLRPreset item) {
            // The builder makes a target item for the preset's type, and initItem then copies the
            // entity's data onto it.
            LRPreset lrPreset = (LRPreset) _builder.getUnit(item.presetType);
            setTargetItem(lrPreset);
            initItem(item,lrPreset);
        }

        @Override
        public OperationEntity.EOperationType getType() {
            return OperationEntity.EOperationType.NORMAL;
        }
    }

    public class OperationPresetRename extends OperationPreset{
        private final String _newName;

        /**
         * newName comes from the auto-naming engine in prepare when the preset's name is a
         * duplicate.
         */
        public OperationPresetRename(String newName) {
            _newName = newName;
        }

        @Override
        public void execute(EntityLRPreset item) {
            LRPreset lrPreset = (LRPreset) _builder.getUnit(item.presetType);
            setTargetItem(lrPreset);
            initItem(item,lrPreset);
        }

        @Override
        public OperationEntity.EOperationType getType() {
            return OperationEntity.EOperationType.RENAME;
        }

        @Override
        protected void initItem(EntityLRPreset entity, LRPreset target) {
            super.initItem(entity, target);
            // Set after the base initialization so nothing there can overwrite it.
            target.setName(_newName);
        }
    }
    //endregion
}
