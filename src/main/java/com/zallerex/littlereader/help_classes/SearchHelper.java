package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.entities.IEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Вспомогательный класс для управления поиском
 */
public class SearchHelper<T extends IEntity> {
	/**
	 * Minimum delay in ms before a non-empty result is delivered, so rapid typing does not flood
	 * the listener.
	 */
	private static final int MIN_SEARCH_TIME = 500;
	private List<T> _allItems;   // список, по котророму мы ищем
	/**
	 * Keyed by query; only non-empty results are stored.
	 */
	private HashMap<String, List<T>> _queryResults;   // последние результаты поиска
	private String _prevQuery;   // для проверки расширения или сужения поиска
	private Timer _timer;
	private ISearchListener _listener;
	
	public interface ISearchListener<T extends IEntity> {
		void queryComplete(List<T> result, String query);
	}
	
	/**
	 * Вспомогательный класс для управления поиском
	 * @param allItems - список, по котророму мы ищем
	 */
	public SearchHelper(List<T> allItems) {
		_allItems = allItems;
		_queryResults = new HashMap<String, List<T>>();
	}
	
	
	
	/**
	 * Подбирает список для поиска: кэшированный результат запроса или его префикса, иначе весь список.
	 * @param query
	 * @return список, по которому искать
	 */
	private List<T> prepareListForSearch(String query) {
		List<T> result = null;
		if (_queryResults.size() > 0 && _queryResults.containsKey(query)) 
			result = _queryResults.get(query);   // если результат запроса не пустой - ищем среди результатов
		
		if (result == null && _queryResults.size() > 0 && query.length() > 0)
			result = prepareListForSearch(query.substring(0, query.length() - 1)); // нельзя найти по условию - удаляем последние символы и пробуем еще раз
		else if (result == null) result = _allItems;
		
		return result;
	}
	
	/**
	 * Проверяет, в какую сторону разширяется или сужается шаблон.
	 * Если поиск расширяется - то удаляет данные кэша, которые не входят в запрос
	 * @param query
	 */
	private void checkResults(String query) {
		if (_prevQuery == null) return;
		
		// When the new query does not extend the previous one, cached results for strings not
		// contained in it are dropped, since they may no longer cover the matches.
		if (!query.contains(_prevQuery)) {
			// если расширение поиска
			List<String> removeKeys = new ArrayList<String>();
			for (String key : _queryResults.keySet()) {
				if (!query.contains(key))
					removeKeys.add(key);
			}
			
			for (String key : removeKeys)
				_queryResults.remove(key);
		}	
	}

	
	public void clearSearchHistory() {
		_prevQuery = null;
		_queryResults.clear();
	}
	
	/**
	 * Ищет по запросу
	 * @param query - запрос
	 */
	public void searchByQuery(final String query) {
		 // The timer is replaced without synchronisation; calls are expected from a single thread.
		 if (_timer != null) _timer.cancel();   // если пришел новый запрос - то выдачу предыдущего результата анулируем
		
		final List<T> finalResult;
		long timeDiff;
		
		// инициируем поиск 
		synchronized (this) {
			long mils = System.currentTimeMillis();
		
			checkResults(query);
			List<T> result = new ArrayList<T>();
			final List<T> prevList = prepareListForSearch(query);
			
			for (T item : prevList) {
				if (StringUtils.containsIgnoreCase(item.getName(), query))   // проверяем с регистронезависимой проверкой на вхождение шаблона query в имя
					result.add(item);
			}
			
			if (result.size() > 0) _queryResults.put(query, result);
			_prevQuery = query;
			
			long end = System.currentTimeMillis();
			timeDiff = end - mils;
			finalResult = result;
		}
		
		// Empty results are delivered at once, with no delay.
		if (finalResult.size() == 0) {
			if (_listener != null) _listener.queryComplete(finalResult, query);
		} else if (timeDiff < MIN_SEARCH_TIME) {
			_timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (_listener != null) _listener.queryComplete(finalResult, query);
				}
			};
			// Example: a search taking 120 ms is delivered 380 ms later, on the Timer's thread.
			_timer.schedule(task, MIN_SEARCH_TIME - timeDiff);   // если время работы < MIN_SEARCH_TIME то добавляем недостающее время
		} else if (_listener != null) {
			_listener.queryComplete(finalResult, query);
		}
	}
	
	public void setListener(ISearchListener listener) {
		_listener = listener;
	}
}
