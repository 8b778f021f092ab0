/*
 * A group that writes itself to a parameter string and carries a folder state.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;

public interface IParametersGroup {
    String getParameters(int currentProtocol, Common.ECompatibility compatibilty);

    Common.EFolderState getState();
    void setState(Common.EFolderState state);
}
