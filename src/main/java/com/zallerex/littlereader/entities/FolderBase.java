/*
 * Holds the two folder-only fields, a content-base integer and an image string, on top of the
 * compound entity base, and reports the FOLDER base type, the BASE folder type and protocol 1. The
 * full constructor fills the two fields directly, and the copy constructor copies them from
 * another folder after the base copy. initializeDefault resets them to 0 and an empty string.
 */
package com.zallerex.littlereader.entities;

import com.zallerex.littlereader.entities.helpers.Common;

public class FolderBase extends CompoundEntityBase {

    /**
     * Фабрика содержимого
     * */
    private int _contentBase;
    /**
     * Изображение темы
     * */
    private String _image;

    // region Getters/Setters

    /**
     * Фабрика содержимого папки
     */
    public int getContentBase() {
        return _contentBase;
    }

    public void setContentBase(int contentBase) {
        _contentBase = contentBase;
    }

    public String getImage() {
        return _image;
    }

    public void setImage(String image) {
        _image = image;
    }

    @Override
    public Common.EType getBaseType() {
        return Common.EType.FOLDER;
    }

    public Common.EFolderType getFolderType() {
        return Common.EFolderType.BASE;
    }

    // endregion Getters/Setters

    public FolderBase(
            int id,
            int version,
            int parentId,
            int state,
            int contentBase,
            int sortKey,
            String tagKey,
            String name,
            String description,
            String statistics,
            String stringParameters,
            int globalType,
            String image,
            String notes) {
        super(id, version, parentId, state, sortKey, tagKey, name, description, statistics, stringParameters, globalType, notes);

        _contentBase = contentBase;
        _image = image;
    }

    protected FolderBase(int globalType) {
        super(globalType);
    }

    protected FolderBase(FolderBase folderBase) {
        super(folderBase);

        // Runs after super has copied the shared entity fields, so only the content base and image
        // are taken here.
        initialize(folderBase);
    }

    @Override
    protected void initializeDefault() {
        super.initializeDefault();

        _contentBase = 0;
        _image = "";
    }

    private void initialize(FolderBase folderBase) {
        _contentBase = folderBase.getContentBase();
        _image = folderBase.getImage();
    }

    // region override

    @Override
    public int getProtocol() {
        // In FolderSemester this is the highest parameters version that gets parsed; a stored
        // string with a larger version is left as is.
        return 1;
    }

    // endregion override
}
