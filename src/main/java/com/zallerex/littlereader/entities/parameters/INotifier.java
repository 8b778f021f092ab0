/*
 * A change-notification callback taking a sender and arguments. Default is one shared, empty
 * argument object.
 */
package com.zallerex.littlereader.entities.parameters;

public interface INotifier {
    void notifyListeners(Object sender, NotifierArgs args);

    class NotifierArgs {
        public static NotifierArgs Default = new NotifierArgs();
    }
}
