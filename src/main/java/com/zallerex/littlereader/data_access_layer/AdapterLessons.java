/*
 * Feeds a list with one day of a course: the day's session folders, each followed by the lessons
 * (presets) inside it, and keeps usage statistics consistent across lesson, session and day.
 * reload picks a semester (the one saved in the profile, else the first semester not queued for
 * removal, else the courses root) and builds its folder tree; loadLessons then flattens the day
 * chosen by the stored day index into _items. nextDay, previousDay and changeSemester change that
 * index, clear the current lesson position and reload. The statistics methods set a state on a
 * row, derive parent states from children and persist the changed folders and presets through the
 * providers. _childDescription is the shared per-profile state, and save writes it back.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.data_access_layer.views.ITreeFolders;
import com.zallerex.littlereader.data_access_layer.views.IViewEntity;
import com.zallerex.littlereader.data_access_layer.views.IViewNode;
import com.zallerex.littlereader.data_access_layer.views.TreeFolders;
import com.zallerex.littlereader.entities.Folder;
import com.zallerex.littlereader.entities.LRPreset;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common.EIconType;
import com.zallerex.littlereader.entities.helpers.Common.EPlayType;
import com.zallerex.littlereader.entities.helpers.Common.EType;
import com.zallerex.littlereader.entities.helpers.Common.EUsingState;
import com.zallerex.littlereader.entities.interfaces.IParametersPlay;
import com.zallerex.littlereader.entities.interfaces.IStatisticsSupport;
import com.zallerex.littlereader.entities.parameters.ParametersChildDescription;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdapterLessons extends AdapterItemAbstract {

    /**
     * Ordinals double as item view types: LESSON (0) for preset rows and SESSION (1) for folder
     * rows, matching getViewTypeCount of 2.
     */
    public enum EViewType {

        LESSON,
        SESSION
    }

    /**
     * Marks that no current lesson is chosen; getLessonPosition then picks the first preset, and
     * getLessonsFromCurrentToEnd returns an empty list.
     */
    private static final int EMPTY_LESSON_POSITION = -1;

    /**
     * Flattened rows of the loaded day: each session node followed by its preset nodes, in the
     * day's sub-node order. Indexes here are the adapter positions.
     */
    private final List<IViewNode> _items;
    private final ProviderFolder _providerFolder;
    private final ProviderPreset _providerPreset;
    private final LayoutInflater _inflater;
    private final Context _context;
    /**
     * Holds the selected semester id, the day index and the current lesson id (entry.lessonId). It
     * is reread from the profile in reload and written back only by save.
     */
    private ParametersChildDescription _childDescription;
    /**
     * Null until reload runs. changeSemester, updateStatisticsForSessionById and
     * setStatisticsByPosition use it without a null check, so reload must have run before they are
     * called.
     */
    private ITreeFolders _treeFolders;
    /**
     * Semesters under the course root minus those in the removal filter, set by reload;
     * getSemester needs it to be non-null.
     */
    private List<Folder> _semesters;
    /**
     * The three state icons are decoded once in the constructor and shared by every row;
     * getStateImage picks one of them.
     */
    private Bitmap _bmpEmptyStat;
    private Bitmap _bmpFullStat;
    private Bitmap _bmpPartiallyStat;
    /**
     * Adapter position of the current lesson, or EMPTY_LESSON_POSITION. It is reset on every day
     * or semester change and set again by loadLessons when a preset's id matches entry.lessonId.
     */
    private int _lessonPosition;
    /**
     * Last row view returned by getView(int, View, ViewGroup).
     */
    private View view;



    public AdapterLessons() {
        super();

        _lessonPosition = EMPTY_LESSON_POSITION;

        _context = ContextHelper.getApplicationContext();
        _items = new ArrayList<IViewNode>();
        _providerFolder = new ProviderFolder();
        _providerPreset = new ProviderPreset();

        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        //load icons
        final Resources resources = _context.getResources();

        _bmpEmptyStat = BitmapFactory.decodeResource(resources, R.drawable.stat_empty);
        _bmpFullStat = BitmapFactory.decodeResource(resources, R.drawable.stat_full);
        _bmpPartiallyStat = BitmapFactory.decodeResource(resources, R.drawable.stat_partial);

        // _items stays empty and _treeFolders null until reload is called.
        _childDescription = ParametersChildDescription.getByProfile();
    }

    /**
     * Returns whichever row getView produced last, not a row at a given position; it is null
     * before the first row is drawn.
     */
    public View getView(){
        return view;
    }

    @Override
    public void reload(final boolean checkServiceExist) {

        // Cleared here as well because loadLessons only clears when the tree is non-empty; without
        // this, an empty tree would keep the previous day's rows.
        _items.clear();

        //read semester
        final List<Folder> semesters = _providerFolder.getByParentId(ProviderFolder.RootCourseId, false, ProviderEntity.ESorting.BY_SORT_KEY);


        // Folders queued for removal are left out by id, so a semester pending deletion is neither
        // listed nor selected.
        final Set<Integer> filteredIds = QueueRemoveProduct.getFilter(StoreCommon.EProductsEntities.FOLDER);
        _semesters = new ArrayList<Folder>();

        for (Folder folder : semesters) {

            if (!filteredIds.contains(folder.getId())) {

                _semesters.add(folder);
            }
        }

        // Reread before choosing a semester so the current profile's saved semester and day are
        // used.
        _childDescription = ParametersChildDescription.getByProfile();

        _treeFolders = null;


        if (_semesters.size() > 0) { //semesters exist

            //build last semester
            for (Folder semestr : _semesters) {

                // The loop doesn't break, so if several semesters share the saved id, the last one
                // builds the tree.
                if (semestr.getId() == _childDescription.getSemesterId()) {

                    _treeFolders = _providerFolder.getFolders(semestr);
                }
            }

            // The saved semester is missing or filtered out: fall back to the first one and store
            // its id, so later reloads pick the same semester.
            if (_treeFolders == null) { //semestr не нашли, берём первый

                final Folder semester = _semesters.get(0);

                _childDescription.setSemesterId(semester.getId());
                _treeFolders = _providerFolder.getFolders(semester);
            }

        } else { //семестров нет, используем корень курсов

            // With no semesters, the courses root becomes the tree root and its sub-nodes act as
            // days; getSemester still returns null because _semesters is empty.
            _treeFolders = new TreeFolders(ProviderFolder.getCoursesRoot());
        }

        //load lessons
        loadLessons();

    }


    /**
     * Следующий день
     */
    public void nextDay() {

        // The index is not bounded here: past the last day getDay returns null and loadLessons
        // leaves the list empty, so hasNextDay is what gates a valid move.
        if (_treeFolders == null || _treeFolders.isEmpty()) return;

        final ParametersChildDescription.Entry entry = _childDescription.getEntry();

        entry.setDayIndex(entry.getDayIndex() + 1);
        // Resetting the position lets loadLessons set it again only if the saved lesson id appears
        // in the new day.
        _lessonPosition = EMPTY_LESSON_POSITION;

        loadLessons();
    }


    /**
     * Предыдущий день
     */
    public void previousDay() {

        if (_treeFolders == null || _treeFolders.isEmpty()) return;

        final ParametersChildDescription.Entry entry = _childDescription.getEntry();

        entry.setDayIndex(entry.getDayIndex() - 1);
        _lessonPosition = EMPTY_LESSON_POSITION;

        loadLessons();
    }


    /**
     * Есть ли предыдущий день
     *
     * @return true, если есть
     */
    public boolean hasPreviousDay() {

        if (_treeFolders == null || _treeFolders.isEmpty()) return false;

        final ParametersChildDescription.Entry entry = _childDescription.getEntry();

        if (entry == null) return false;

        // Example: at day index 0, 0 - 1 >= 0 is false, so there is no previous day.
        return entry.getDayIndex() - 1 >= 0;
    }


    /**
     * Есть ли следующий день в семестре
     *
     * @return true, если есть
     */
    public boolean hasNextDay() {

        if (_treeFolders == null || _treeFolders.isEmpty()) return false;

        final ParametersChildDescription.Entry entry = _childDescription.getEntry();

        if (entry == null) return false;

        final List<IViewEntity> subNodes = _treeFolders.getRoot().getSubNodes();

        // Days are the root's sub-nodes. With 5 days, index 3 gives 4 < 5, so there is a next day;
        // index 4 gives 5 < 5, so there is not.
        return subNodes != null && entry.getDayIndex() + 1 < subNodes.size();
    }


    /**
     * Установить позицию занятия
     *
     * @param position - позиция
     * @return true, если удалось установить, в противном случае false
     */
    public boolean setLessonPosition(final int position) {

        // position must be a valid row: getItem returns null past the end, and the next line would
        // then throw.
        final IViewEntity node = (IViewEntity)getItem(position);


        if (node.getBaseType() == EType.PRESET) {

            _lessonPosition = position;
            // Storing the id lets a later loadLessons locate the same lesson again, for example
            // after moving to another day and back.
            _childDescription.getEntry().lessonId = node.getId();

            return true;
        }

        return false;
    }


    /**
     * Позиция занятия по его идентификатору
     *
     * @param id - идентификатор занятия
     * @return позиция
     */
    public int getLessonPositionById(final int id) {

        // Starts from the current position, so an id not found among the preset rows returns the
        // current lesson; the first matching row wins.
        int position = _lessonPosition;

        //check old id
        for (int i = 0; i < _items.size(); i++) {

            final IViewEntity node = (IViewEntity)_items.get(i);

            if (node.getBaseType() == EType.PRESET && node.getId() == id) {

                position = i;
                break;
            }
        }

        return position;
    }


    /**
     * Позиция текущего занятия
     *
     * @return позиция
     */
    public int getLessonPosition() {

        // When no lesson is chosen, picks the first preset row lazily and records its id. The
        // position stays -1 if the day has no presets.
        if (_lessonPosition < 0) {

            for (int i = 0; i < _items.size(); i++) {

                final IViewEntity node = (IViewEntity)_items.get(i);

                if (node.getBaseType() == EType.PRESET) {

                    _lessonPosition = i;
                    _childDescription.getEntry().lessonId = node.getId();
                    break;
                }
            }
        }

        return _lessonPosition;
    }


    private void loadLessons() {

        loadLessons(false);
    }

    //load lessons of the current day
    private void loadLessons(final boolean skipNotify) {

        // With no tree or an empty tree, _items is left unchanged and only the notification runs.
        if (_treeFolders != null && !_treeFolders.isEmpty()) {

            _items.clear();

            //read folder

            final TreeFolders.ViewNode viewNode = (TreeFolders.ViewNode)getDay();


            if (viewNode != null) {

                final List<IViewEntity> viewEntities = viewNode.getSubNodes();
                // Session ids are collected so the presets of every session in the day come from
                // one getMapByParent call, keyed by parent id.
                final int[] presetIds = new int[viewEntities.size()];

                for (int i = 0; i < viewEntities.size(); i++) {

                    final IViewEntity viewEntity = viewEntities.get(i);

                    presetIds[i] = viewEntity.getId();
                }

                final Map<Integer, List<Preset>> mapPresets = _providerPreset.getMapByParent(false, presetIds);


                final ParametersChildDescription.Entry entry = _childDescription.getEntry();

                for (IViewEntity viewEntity : viewEntities) {

                    _items.add(viewEntity);

                    final List<Preset> presets = mapPresets.get(viewEntity.getId());

                    if (presets != null) {

                        for (Preset preset : presets) {

                            //получить позицию текущего занятия
                            if (entry.lessonId == preset.getId()) {

                                // Read before the add, so it equals the index the preset is about
                                // to get. Example: a session at 0 means the first preset goes to
                                // index 1, and _items.size() is 1 here. With no match, the
                                // previous position is kept.
                                _lessonPosition = _items.size();
                            }

                            // Presets are wrapped as tree nodes so every row exposes the same
                            // IViewEntity interface.
                            _items.add(_treeFolders.getNew(preset));
                        }
                    }
                }
            }
        }

        if (!skipNotify) {

            notifyDataSetChanged();
        }
    }


    /**
     * Изменение семестра
     *
     * @param semesterId    - идентификатор семестра
     * @param dayIndex      - индекс дня
     * @param isGlobalCount - флаг нужно ли пересмотреть количество дней в семестре
     */
    public void changeSemester(final int semesterId, final int dayIndex, final boolean isGlobalCount) {

        // The returned entry is the one whose day index is updated below.
        final ParametersChildDescription.Entry entry = _childDescription.setSemesterId(semesterId);

        // The tree is rebuilt when the semester differs from the current root or isGlobalCount
        // asks for a recount of days; a negative dayIndex keeps the stored day.
        if (semesterId != _treeFolders.getRoot().getId() || isGlobalCount) {

            //смена семестра
            for (Folder folder : _semesters) {

                if (folder.getId() == semesterId) _treeFolders = _providerFolder.getFolders(folder);
            }

            if (dayIndex >= 0) {

                entry.setDayIndex(dayIndex);
            }
            _lessonPosition = EMPTY_LESSON_POSITION;
        }
        else {

            // Same semester: the position is reset only for a different, non-negative day, so
            // passing the current day keeps the selected lesson.
            if (entry.getDayIndex() != dayIndex && dayIndex >= 0) {

                entry.setDayIndex(dayIndex);
                _lessonPosition = EMPTY_LESSON_POSITION;
            }

        }
        loadLessons();
    }


    /**
     * Сохранение данных
     */
    public void save() {

        // The only place the description is persisted; day, semester and lesson changes are kept
        // only in memory until this runs.
        ParametersChildDescription.setByProfile(_childDescription);
    }


    /**
     * Получить занятия от текущего зантия и до конца
     *
     * @return список занятий
     */
    public List<LRPreset> getLessonsFromCurrentToEnd() {

        // Walks forward from the current lesson and stops at the first folder row, so only the
        // rest of the current session is returned. Example: rows [S1, L1, L2, S2, L3] with
        // position 1 give [L1, L2].
        final List lessons = new ArrayList<LRPreset>();

        if (_lessonPosition == EMPTY_LESSON_POSITION) return lessons;

        for (int i = _lessonPosition; i < _items.size(); i++) {

            final IViewEntity node = (IViewEntity)_items.get(i);


            if (node.getBaseType() != EType.PRESET) return lessons;

            lessons.add(node.value());
        }

        return lessons;
    }


    /**
     * Получить список семесторов
     *
     * @return список папок
     */
    public List<Folder> getSemesters() {

        return _semesters;
    }


    /**
     * Параметр настройки отображения дочерних элементов
     *
     * @return экземпляр параметра настроек
     */
    public ParametersChildDescription getChildDescription() {

        return _childDescription;
    }


    public IViewNode getSemester() {

        // No installed semester: null, so the fragment shows its "no courses" notice.
        return _semesters.isEmpty() ? null : _treeFolders.getRoot();
    }


    /**
     * The day index picks one of the root's sub-nodes; an index out of range, or no tree, gives
     * null.
     */
    public IViewNode getDay() {

        if (_treeFolders == null || _treeFolders.isEmpty()) return null;

        final List<IViewEntity> subNodes = _treeFolders.getRoot().getSubNodes();

        if (subNodes == null) return null;

        final int dayIndex = _childDescription.getDayIndex();

        return dayIndex >= 0 && dayIndex < subNodes.size() ? subNodes.get(dayIndex) : null;
    }


    @Override
    public int getCount() {

        return _items.size();
    }


    @Override
    public IViewNode getItem(int position) {

        // Only the upper bound is checked; positions past the end give null.
        return position < _items.size() ? _items.get(position) : null;
    }


    @Override
    public long getItemId(int position) {

        final IViewNode item = getItem(position);

        // Missing rows report -1; the rest use the node id, which hasStableIds declares stable.
        return item == null ? -1 : item.getId();
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final IViewNode node = getItem(position);

        if (node != null) {

            final IViewEntity entity = (IViewEntity)node;

            final Resources resources = _context.getResources();


            // Folder styling (hidden right image, violet background) is applied only when a row is
            // inflated, so recycled rows stay correct only because getItemViewType keeps folder
            // and preset rows in separate pools.
            if (convertView == null) {

                convertView = _inflater.inflate(R.layout.layout_item_left_right_images, parent, false);

                if (entity.getBaseType() == EType.FOLDER) {

                    ImageView imageView = (ImageView)convertView.findViewById(R.id.imgRight);

                    imageView.setVisibility(View.GONE);

                    convertView.setBackgroundColor(resources.getColor(R.color.back_color_violet));
                }
            }

            final TextView nameView = (TextView)convertView.findViewById(R.id.text1);
            final ImageView imgLeft = (ImageView)convertView.findViewById(R.id.imgLeft);

            nameView.setText(node.getName());

            if (entity.getBaseType() == EType.FOLDER) { //day

                nameView.setTextColor(resources.getColor(R.color.floral_white));

                final Folder folder = (Folder)entity.value();

                // Day and session rows show only their state icon on the left.
                imgLeft.setImageBitmap(getStateImage(folder.getPStatistics().getUsingState()));
            }
            else { //preset

                final LRPreset preset = (LRPreset)entity.value();
                final IParametersPlay paramsPlay = preset.getPPlay();

                // Presets of play type GAME1 take their icon from the game icon setting; all
                // others use the general icon type.
                final int iconType = paramsPlay.getPlayType() == EPlayType.GAME1 ? paramsPlay.getIconGameType() : paramsPlay.getIconType();

                final Bitmap bitmap;

                //получаем иконку для занятия
                if (iconType == EIconType.NONE.value || iconType == EIconType.UNDEFINED.value) {

                    bitmap = paramsPlay.getPlayType() == EPlayType.GAME1 ? ImageHelper.getLessonImageByType(EIconType.GAME1) : ImageHelper.getLessonImageByFirstChar(entity.getName());
                }
                else {

                    bitmap = ImageHelper.getLessonImageByType(EIconType.fromInt(iconType));
                }

                ImageView imgRight = (ImageView)convertView.findViewById(R.id.imgRight);

                imgLeft.setImageBitmap(getStateImage(preset.getPStatistics().getUsingState()));
                imgRight.setImageBitmap(bitmap);

                int padding = (int)resources.getDimension(R.dimen.min_padding);
                convertView.setPadding(padding, 0, padding, 0);
            }
        }
        this.view = convertView;
        return convertView;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }


    @Override
    public int getItemViewType(final int position) {

        final IViewNode node = getItem(position);

        if (node != null) {

            // Folder rows map to SESSION and presets to LESSON; a null row falls back to the base
            // class type.
            return ((IViewEntity)node).getBaseType() == EType.FOLDER ? EViewType.SESSION.ordinal() : EViewType.LESSON.ordinal();
        }

        return super.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isEnabled(final int position) {

        return true;
    }


    /**
     * Получить изображение пустого, полного и частично состояния если присутсвует
     *
     * @param state - состояние использования светофора
     * @return BMP изображения состояния
     */
    public Bitmap getStateImage(final EUsingState state) {

        // Any state other than PARTIALLY or COMPLETE shows the empty icon.
        switch (state) {
            case PARTIALLY:
                return _bmpPartiallyStat;
            case COMPLETE:
                return _bmpFullStat;
            default:
                return _bmpEmptyStat;
        }
    }


    /**
     * Обновить статистику для папки с идентифкатором
     *
     * @param id - идентификтор папки
     */
    public void updateStatisticsForSessionById(int id) {

        // The id must be a session in the current tree; an unknown id returns without any change
        // or notification.
        final IViewEntity session = _treeFolders.getById(id);

        if (session == null) return;

        //перечитать данные
        loadLessons(true);

        final EUsingState firstState = setStatisticsForSessionByLessons(session);

        session.value().getPStatistics().updateDate();

        final IViewEntity day = session.getParent();

        if (day != null) {

            final ParametersStatistics stat = day.value().getPStatistics();

            // A partial session makes the day partial directly; otherwise the day is recomputed
            // from all its sessions.
            if (firstState == EUsingState.PARTIALLY) {
                stat.setUsingState(firstState);
            }
            else {
                setStatisticsForDayBySessions(day);
            }

            stat.updateDate();

            //save folders

            final List<Folder> statisticsSupports = new ArrayList<Folder>();

            statisticsSupports.add(session.value());
            statisticsSupports.add(day.value());

            // The session and its day are saved together; the lessons themselves are not saved
            // here.
            _providerFolder.updateStatistic(statisticsSupports);

        }

        notifyDataSetChanged();
    }


    /**
     * Установка статистики для дня по сессиям(папкам)
     *
     * @param day - сущность дня
     */
    private void setStatisticsForDayBySessions(final IViewEntity day) {

        final ParametersStatistics stat = day.value().getPStatistics();
        final List<IViewEntity> sessions = day.getSubNodes();
        //check by sessions

        EUsingState newState = null;

        // Rule: PARTIALLY if any session is partial or two sessions differ, else their common
        // state. Example: [COMPLETE, COMPLETE] gives COMPLETE, and [COMPLETE, PARTIALLY] gives
        // PARTIALLY.
        for (IViewEntity session : sessions) {

            final ParametersStatistics sessionStat = session.value().getPStatistics();

            final EUsingState sessionState = sessionStat.getUsingState();

            if (sessionState == EUsingState.PARTIALLY) {

                newState = sessionState;
                break;
            }
            else {

                if (newState != null && newState != sessionState) {

                    newState = EUsingState.PARTIALLY;

                    break;
                }

                newState = sessionState;
            }
        }

        // A day with no sessions gets null.
        stat.setUsingState(newState);
    }


    /**
     * Установка статистики сессии(папки) по её занятиям
     *
     * @param session - сущность папки
     * @return состояние которое установлено папке (null - если для папки не нет занятий)
     */
    private EUsingState setStatisticsForSessionByLessons(final IViewEntity session) {

        //check by lessons

        //проверяем состояние использования занятий
        EUsingState newState = null;

        // Children are found by parent id among the flattened rows, so only lessons of the loaded
        // day count. Folder rows are checked by parent id as well.
        for (IViewNode node : _items) {

            final IViewEntity entity = (IViewEntity)node;

            final IStatisticsSupport params = entity.value();

            if (params.getParentId() != session.getId()) continue;

            final EUsingState lessonState = params.getPStatistics().getUsingState();

            if (lessonState == EUsingState.PARTIALLY) {

                newState = lessonState;
                break;
            }
            else {
                if (newState != null && newState != lessonState) {

                    newState = EUsingState.PARTIALLY;
                    break;
                }
                else {

                    newState = lessonState;
                }
            }
        }

        // With no matching lessons the session state is left unchanged, and null is returned.
        if (newState != null) session.value().getPStatistics().setUsingState(newState);


        return newState;
    }


    /**
     * Установка состояния использования для папки и уровня иерархии по позиции
     *
     * @param position - позиция элемента в адаптере
     * @param usingState - состояние использования свтетофора
     */
    public void setStatisticsByPosition(final int position, final EUsingState usingState) {

        final IViewEntity node = (IViewEntity)getItem(position);


        if (node == null) return;

        //set for item

        final IStatisticsSupport support = node.value();
        final ParametersStatistics param = support.getPStatistics();
        param.setUsingState(usingState);

        final List<Folder> statisticsSupports = new ArrayList<Folder>(2);

        //установка данных пунктов иерархии
        if (node.getBaseType() == EType.FOLDER) { //folder

            // Folder row: the state is applied to its lessons from this position on, then the
            // parent day is recomputed from its sessions.
            setStatisticsForLessons(position, usingState, true);

            statisticsSupports.add(node.value());

            final IViewEntity day = node.getParent();

            statisticsSupports.add((Folder)day.value());

            //change father
            setStatisticsForDayBySessions(day);

            _providerFolder.updateStatistic(statisticsSupports);

        }
        else { //preset

            // Preset row: the session is recomputed from its lessons, then the day from its
            // sessions, and both folders plus the lesson are saved.
            final IViewEntity session = _treeFolders.getById(node.getParentId());

            setStatisticsForSessionByLessons(session);

            final IViewEntity day = session.getParent();

            setStatisticsForDayBySessions(day);

            statisticsSupports.add((session.value()));
            statisticsSupports.add((day.value()));

            _providerFolder.updateStatistic(statisticsSupports);

            final List<Preset> lessonList = new ArrayList<Preset>(1);

            lessonList.add(node.value());

            _providerPreset.updateStatistic(lessonList);
        }

        notifyDataSetChanged();
    }


    /**
     * Установка статистики для всех сессий(папок) и занятий в них в рамках дня
     *
     * @param state - новое состояние использования
     */
    public void setStatisticsForDay(final EUsingState state) {

        final IViewNode node = getDay();

        if (node == null) return;

        setStatisticsForDay((IViewEntity)node, state);
    }


    /**
     * Установка статистики для дня и его дочерних
     *
     * @param node - нода дня
     * @param state - состояние использования
     */
    private void setStatisticsForDay(final IViewEntity node, final EUsingState state) {

        if (node == null) return;

        //update entities
        List<Folder> statisticsSupports = new ArrayList<Folder>();

        //день
        final Folder dayFolder = (Folder)node.value();

        dayFolder.getPStatistics().setUsingState(state);

        statisticsSupports.add(dayFolder);

        //по сессиям
        for (IViewEntity entity : node.getSubNodes()) {

            final Folder sessionFolder = (Folder)entity.value();

            sessionFolder.getPStatistics().setUsingState(state);

            statisticsSupports.add(sessionFolder);
        }

        _providerFolder.updateStatistic(statisticsSupports, true);

        // -1 updates every preset row of the loaded day.
        setStatisticsForLessons(-1, state, false);


        notifyDataSetChanged();
    }


    /**
     * Установка общей статистики для занятий
     *
     * @param startIndex - позиция с которой необходимо начинать установку, если отрицательная то с начала списка
     * @param state - новое состояние
     */
    private void setStatisticsForLessons(final int startIndex, final EUsingState state, final boolean needUpdate) {

        final List<Preset> lessonList = new ArrayList<Preset>(_items.size());

        // Negative start: every preset row is updated and folder rows are skipped. A start at a
        // folder updates presets until the next folder. A start at a preset updates from it to the
        // next folder. Example: rows [S1, L1, L2, S2, L3] with start 0 updates L1 and L2, and the
        // stop comes at S2.
        final boolean hasSession = startIndex >= 0;
        boolean isFound = false;

        int i = hasSession ? startIndex : 0;

        for (; i < _items.size(); i++) {

            final IViewEntity entity = (IViewEntity)_items.get(i);

            //collect lessons
            if (entity.getBaseType() == EType.PRESET) {

                final Preset preset = (Preset)entity.value();

                preset.getPStatistics().setUsingState(state);

                lessonList.add(preset);
            }
            else { //found new element

                if (!hasSession) continue;

                //если начальный элемент - занятие, останавливаемся на первой папке
                if (((IViewEntity)_items.get(startIndex)).getBaseType() == EType.PRESET) {

                    break;
                }

                if (hasSession) {

                    if (isFound) break;
                    isFound = true;
                }
            }
        }


        // The provider is called only when at least one lesson was collected.
        if (lessonList.size() > 0) _providerPreset.updateStatistic(lessonList, needUpdate);
    }
}
