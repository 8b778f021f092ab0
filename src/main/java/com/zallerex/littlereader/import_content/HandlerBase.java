/*
 * Common base for import handlers. Constructing one registers it with the shared
 * HandlersConnector, and handlers fetch each other from it by class. Every subclass adds fillNew,
 * which turns its created records into product items. The nested AutoNameEngine makes names unique
 * by appending a counter in parentheses, and it remembers each name it generates so later calls
 * avoid them too.
 */
package com.zallerex.littlereader.import_content;

import com.zallerex.littlereader.entities.productEntities.ProductItemEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class HandlerBase implements IHandlerEntity {

    private final HandlersConnector _connector;

    /**
     * Конструктор базовому хендлеру
     * @param connector - соединитель обработчиков, к которому будет привязан хендлер
     */
    protected HandlerBase(HandlersConnector connector) {
        _connector = connector;
        // Registration happens in the constructor, so a handler joins its connector just by being
        // created.
        _connector.add(this);
    }

    /**
     * Возвращает экземпляр связки обробатчиков
     * @return - обробатчик хендлеров
     */
    protected HandlersConnector getConnector() {
        return _connector;
    }

    /**
     * Appends product items for the records the handler created; in both subclasses shown,
     * defaultPrice becomes the product id of entries not marked as system game content.
     */
    abstract public void fillNew(int defaultPrice, List<ProductItemEntity> items);

    protected class AutoNameEngine {
        private final StringBuilder _builder = new StringBuilder();
        /**
         * Names handed out so far, compared ignoring case; only generated names are added, never
         * an unchanged default.
         */
        private final TreeSet<String> _newNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        private boolean _isDuplicate;
        public boolean isDuplicate() {
            return _isDuplicate;
        }

        /**
         * Holds the last generated name, so it is only meaningful after an execute call that set
         * isDuplicate to true.
         */
        public String getName() {
            return _builder.toString();
        }

        public <T extends Comparable<String>> void execute(List<T> sortedItems, String defaultName) {
            int index = 1;
            // binarySearch needs sortedItems ordered the way its elements compare to a String, or
            // the lookup can miss.
            _isDuplicate = _newNames.contains(defaultName) || Collections.binarySearch(sortedItems, defaultName) >= 0;
            if (_isDuplicate) {
                _builder.delete(0, _builder.length());
                _builder.append(defaultName);
                int defaultLength = defaultName.length();
                do {
                    // Cuts back to the base name so each try replaces the last suffix instead of
                    // stacking them. For example, with "Cat" and "Cat(1)" taken, the tries are
                    // "Cat(1)" and then "Cat(2)", which is kept and recorded.
                    _builder.delete(defaultLength, _builder.length());
                    _builder.append("(");
                    _builder.append(index++);
                    _builder.append(")");
                } while (_newNames.contains(_builder.toString()) || Collections.binarySearch(sortedItems, _builder.toString()) >= 0);
                defaultName = _builder.toString();
                _newNames.add(defaultName);
            }
        }

        public void execute(Map<String, ?> items, String defaultName) {
            int index = 1;
            // A key mapped to null counts as free.
            _isDuplicate = _newNames.contains(defaultName) || items.get(defaultName) != null;
            if (_isDuplicate) {
                _builder.delete(0, _builder.length());
                _builder.append(defaultName);
                int defaultLength = defaultName.length();
                do {
                    _builder.delete(defaultLength, _builder.length());
                    _builder.append("(");
                    _builder.append(index++);
                    _builder.append(")");
                } while (_newNames.contains(_builder.toString()) || items.get(_builder.toString()) != null);
                defaultName = _builder.toString();
                _newNames.add(defaultName);
            }
        }

        public void execute(Set<String> items, String defaultName) {
            int index = 1;
            _isDuplicate = _newNames.contains(defaultName) || items.contains(defaultName);
            if (_isDuplicate) {
                _builder.delete(0, _builder.length());
                _builder.append(defaultName);
                int defaultLength = defaultName.length();
                do {
                    _builder.delete(defaultLength, _builder.length());
                    _builder.append("(");
                    _builder.append(index++);
                    _builder.append(")");
                } while (_newNames.contains(_builder.toString()) || items.contains(_builder.toString()));
                defaultName = _builder.toString();
                _newNames.add(defaultName);
            }
        }
    }
}
