/*
 * Holds a fixed id and name for a node of SYSTEM type, plus a command code that can be changed
 * later and is -1 when the two-argument constructor is used.
 */
package com.zallerex.littlereader.data_access_layer.views;

public class ViewNodeSystem implements IViewNode {

    private final String _name;
    private final int _id;
    private int _command;

    public ViewNodeSystem(int id, String name) {
        this(id, name, -1);
    }

    public ViewNodeSystem(int id, String name, int command) {
        this._id = id;
        this._name = name;
        this._command = command;
    }

    @Override
    public int getId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }

    public int getCommand() {
        return _command;
    }

    public void setCommand(int value) {
        _command = value;
    }

    @Override
    public IViewNode.EType getType() {
        return IViewNode.EType.SYSTEM;
    }
}
