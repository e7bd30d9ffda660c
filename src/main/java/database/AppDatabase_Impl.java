/*
 * Sets up the app's SQLite database by hand. Parallel arrays hold the table names and their CREATE
 * statements. RoomOpenHelper calls back to create tables on a fresh file, drop them on a
 * destructive migration, check work_type after a migration, and start the invalidation tracker on
 * open. TABLES is shared by dropping, clearing and change tracking, so each table named there is
 * treated alike by all three. The work_type and block_word DAOs are built on first use with
 * double-checked locking. All other DAOs are built as fields while the database object is
 * constructed.
 */
package database;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomSQLiteQuery;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.jz.common.city.db.CityDataDao;
import com.jz.common.database.dao.SafetyConfigureDao;
import com.jz.common.keel.model.po.BlockWordPo;
import com.torlanex.messageimpl.db.ConversationEventDao;
import com.torlanex.messageimpl.db.ConversationExtraDao;
import com.torlanex.messageimpl.db.JgjGroupInfoDao;
import com.torlanex.messageimpl.db.JgjMessageInfoDao;
import com.torlanex.messageimpl.db.JgjMessageShortcutDao;
import com.torlanex.messageimpl.db.JgjShieldWordsInfoDao;
import com.torlanex.messageimpl.db.JgjUserInfoDao;
import com.torlanex.messageimpl.db.JgjUserOnlineStatusInfoDao;
import com.torlanex.messageimpl.db.JgjWorkMessageInfoDao;
import com.torlanex.workimpl.bean.po.WorkTypePo;
import com.torlanex.workimpl.database.dao.RecruitmentBrowseDao;
import com.torlanex.workimpl.database.dao.WorkTypeDao;
import com.torlanex.workimpl.database.dao.WorkTypeV2Dao;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What Room's compiler would generate for AppDatabase (no annotation processor runs in this build):
 * the schema of version 17 (work_type and work_type_v2 as the migrations define them, city_data_basic,
 * block_word, the message part's jgj_group_info, jgj_message_info, jgj_user_info, jgj_shield_words, user_online_status,
 * jgj_work_message_info and conversation_extra), its creation and check, and the DAOs. Room.databaseBuilder finds this class by name.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Any table added to CREATE must also be listed here. Otherwise dropAllTables, clearAllTables
     * and the invalidation tracker skip it.
     */
    private static final String[] TABLES = {"work_type", "work_type_v2", "city_data_basic", "block_word",
        "jgj_group_info", "jgj_user_info", "jgj_shield_words", "user_online_status", "jgj_work_message_info", "conversation_extra", "jgj_message_info", "jgj_message_shortcut", "conversation_event"};
    /**
     * Run in array order by createAllTables, so each CREATE INDEX comes after its table. IF NOT
     * EXISTS makes running the statements again over existing tables harmless.
     */
    private static final String[] CREATE = {
        "CREATE TABLE IF NOT EXISTS `work_type` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `class_id` INTEGER, `id` INTEGER, `pid` INTEGER, `ppid` INTEGER, `level` INTEGER, `name` TEXT, `pinin` TEXT, `sort` INTEGER, `tags` TEXT, `exclusive` INTEGER, `source` INTEGER, `deleted` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `work_type_v2` (`id` INTEGER NOT NULL, `level` INTEGER, `pid` INTEGER, `sort` INTEGER, `name` TEXT, `pinyin` TEXT, `precinct_type` INTEGER, `link` INTEGER, `tags` TEXT, `filterable` INTEGER, `precinct_cate` TEXT, `employment_type` INTEGER, `company_exclusive` TEXT, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `city_data_basic` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `city_code` TEXT, `city_full_name` TEXT, `city_short_name` TEXT, `parent_code` TEXT, `city_pinyin` TEXT, `first_letter` TEXT, `hot_city` INTEGER)",
        "CREATE INDEX IF NOT EXISTS `index_city_data_basic_city_code` ON `city_data_basic` (`city_code`)",
        "CREATE TABLE IF NOT EXISTS `block_word` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `word` TEXT)",
        // the message part's tables
        "CREATE TABLE IF NOT EXISTS `jgj_group_info` (`group_id` INTEGER NOT NULL, `group_name` TEXT, `be_uid` INTEGER, `role_type` INTEGER, `head_pic` TEXT, `unread_num` INTEGER, `is_sticked` INTEGER, `is_no_disturbed` INTEGER, `create_time` INTEGER, `last_message_id` INTEGER, `last_message_json` TEXT, `last_auto_message_id` INTEGER, `last_client_message_id` INTEGER, `is_active` INTEGER, `extend_info_json` TEXT, `group_other_info_json` TEXT, `pid` INTEGER, `scene` TEXT, `pay` INTEGER, `business_info` TEXT, PRIMARY KEY(`group_id`))",
        "CREATE TABLE IF NOT EXISTS `jgj_message_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `msg_id` INTEGER, `group_id` INTEGER, `msg_type` TEXT, `msg_sender` INTEGER, `send_time` INTEGER, `msg_text` TEXT, `is_activte` INTEGER, `readed` INTEGER, `received` INTEGER, `read_member_count` INTEGER, `sys_msg_type` TEXT, `class_type` TEXT, `data_json` TEXT, `client_msg_id` TEXT, `msg_state` INTEGER)",
        "CREATE INDEX IF NOT EXISTS `index_jgj_message_info_group_id_msg_id` ON `jgj_message_info` (`group_id`, `msg_id`)",
        "CREATE TABLE IF NOT EXISTS `jgj_user_info` (`uid` INTEGER NOT NULL, `user_name` TEXT, `head_pic` TEXT, PRIMARY KEY(`uid`))",
        "CREATE TABLE IF NOT EXISTS `jgj_shield_words` (`text` TEXT NOT NULL, PRIMARY KEY(`text`))",
        "CREATE TABLE IF NOT EXISTS `user_online_status` (`uid` INTEGER NOT NULL, `online_status` INTEGER, `update_time` INTEGER, PRIMARY KEY(`uid`))",
        "CREATE TABLE IF NOT EXISTS `jgj_work_message_info` (`group_id` INTEGER NOT NULL, `group_name` TEXT, `last_message_json` TEXT, `unread_num` INTEGER, `is_active` INTEGER, `create_time` INTEGER, PRIMARY KEY(`group_id`))",
        "CREATE TABLE IF NOT EXISTS `conversation_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `conversation` INTEGER NOT NULL, `event` TEXT NOT NULL, `time` INTEGER NOT NULL)",
        "CREATE TABLE IF NOT EXISTS `jgj_message_shortcut` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `common_phrase_id` INTEGER, `word` TEXT, `tag_text` TEXT, `role` INTEGER)",
        "CREATE TABLE IF NOT EXISTS `conversation_extra` (`conversation` INTEGER NOT NULL, `last_msg_id` INTEGER, `recommend_job_time` INTEGER, `recommend_worker_time` INTEGER, `work_card_displayed` INTEGER, PRIMARY KEY(`conversation`))",
    };
    /**
     * Written to Room's master table when the file is created and compared with the stored value
     * on every open. A schema change that keeps this value, or a new value over an unchanged file,
     * makes opening an existing file fail Room's identity check.
     */
    private static final String IDENTITY_HASH = "8e2d4a6c1f3b5d7e9a0c2e4f6b8d1a3c";

    /**
     * Volatile so that another thread sees a fully built DAO through the unlocked fast path in
     * workTypeDao and safetyConfigureDao.
     */
    private volatile WorkTypeDao _workTypeDao;
    private volatile SafetyConfigureDao _safetyConfigureDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // RoomOpenHelper compares AppDatabase.VERSION with the file's version to choose between
        // creating, migrating or just opening. The hash is passed twice, as both the identity hash
        // and the legacy hash it accepts.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(AppDatabase.VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // The app tables are created first; the master table and its hash row follow, so a
                // file gets its identity only after all its tables exist.
                for (String sql : CREATE) db.execSQL(sql);
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Used when no migration path exists and destructive migration is allowed.
                // Afterwards RoomOpenHelper creates the tables again from CREATE.
                for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                // mCallbacks is the builder's list of callbacks held by RoomDatabase. It is null
                // when none were added, hence the check in each hook.
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) for (RoomDatabase.Callback callback : callbacks) callback.onDestructiveMigration(db);
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) for (RoomDatabase.Callback callback : callbacks) callback.onCreate(db);
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The database must be stored before the invalidation tracker is set up, because
                // the tracker creates its bookkeeping through it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) for (RoomDatabase.Callback callback : callbacks) callback.onOpen(db);
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                // Removes Room's FTS sync triggers before the migrations change any tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Nothing needs to run after a migration.
            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            // Runs only after a migration, and only work_type is compared. A false result stops
            // the open, and Room reports it as a migration that did not handle the table, carrying
            // the message below.
            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // After a migration the work_type table must be the one WorkTypePo maps.
                TableInfo.Column[] columns = {
                    new TableInfo.Column("uid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("class_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("pid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("ppid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("pinin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("exclusive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("source", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                    new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                };
                // Columns are keyed by name, so declaration order does not matter. The empty sets
                // say that work_type has no foreign keys and no indices. In each TableInfo.Column,
                // the fourth argument is the primary-key position: uid is 1 and the others are 0.
                // The third argument marks deleted as the only NOT NULL column.
                Map<String, TableInfo.Column> map = new HashMap<>();
                for (TableInfo.Column column : columns) map.put(column.name, column);
                TableInfo expected = new TableInfo("work_type", map, new HashSet<>(), new HashSet<>());
                // Reads the live table's shape from SQLite, so a migration that left out a column
                // or changed a type makes the two unequal.
                TableInfo existing = TableInfo.read(db, "work_type");
                if (!expected.equals(existing)) {
                    // The message names the table and its entity, then prints both shapes so the
                    // mismatch can be read off.
                    return new RoomOpenHelper.ValidationResult(false, "work_type(com.torlanex.workimpl.bean.po.WorkTypePo).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the builder; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(openCallback).build();
        // The factory comes from the builder, so the same code runs on the framework SQLite or
        // another SupportSQLite implementation.
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views. Observers are told about writes to the tables in TABLES.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the deletes, the checkpoint and VACUUM below can
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Rows are deleted and the tables kept, so the schema and its hash stay valid. The
            // deletes commit together or not at all.
            for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after the transaction ends. VACUUM cannot run inside a
            // transaction, so it is skipped while an outer one is still open on this connection.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) db.execSQL("VACUUM");
        }
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Both DAOs are mapped to an empty list, meaning they need no type converters from the
        // builder.
        final HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        for (Class<?> dao : Arrays.asList(WorkTypeDao.class, SafetyConfigureDao.class)) map.put(dao, Collections.emptyList());
        return map;
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are needed, and getAutoMigrations below adds none, so every
        // version change goes through the builder's own migrations.
        return new HashSet<>();
    }

    @NonNull
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return new ArrayList<>();
    }

    @Override
    public WorkTypeDao workTypeDao() {
        // The fast path reads the volatile field without locking. The second check inside the lock
        // keeps two racing threads from building two DAOs.
        if (_workTypeDao != null) return _workTypeDao;
        synchronized (this) {
            if (_workTypeDao == null) _workTypeDao = new WorkTypeDaoImpl(this);
            return _workTypeDao;
        }
    }

    @Override
    public SafetyConfigureDao safetyConfigureDao() {
        // Same double-checked creation as workTypeDao, for the block_word DAO.
        if (_safetyConfigureDao != null) return _safetyConfigureDao;
        synchronized (this) {
            if (_safetyConfigureDao == null) _safetyConfigureDao = new SafetyConfigureDaoImpl(this);
            return _safetyConfigureDao;
        }
    }

    // The DAOs nothing calls into yet have no methods to implement; the message part's DAOs are written beside them.
    private final CityDataDao cityDataDao = new com.jz.common.city.db.CityDataDao_Impl(this);
    /**
     * Built during construction with this passed in, before Room has opened the database.
     */
    private final WorkTypeV2Dao workTypeV2Dao = new com.torlanex.workimpl.database.dao.WorkTypeV2Dao_Impl(this);
    /**
     * An anonymous implementation with no methods of its own, so it has only what
     * RecruitmentBrowseDao declares with a body.
     */
    private final RecruitmentBrowseDao recruitmentBrowseDao = new RecruitmentBrowseDao() { };
    private final JgjMessageInfoDao jgjMessageInfoDao = new com.torlanex.messageimpl.db.JgjMessageInfoDao_Impl(this);
    private final JgjGroupInfoDao jgjGroupInfoDao = new com.torlanex.messageimpl.db.JgjGroupInfoDao_Impl(this);
    private final JgjUserInfoDao jgjUserInfoDao = new com.torlanex.messageimpl.db.JgjUserInfoDao_Impl(this);
    private final JgjShieldWordsInfoDao jgjShieldWordsInfoDao = new com.torlanex.messageimpl.db.JgjShieldWordsInfoDao_Impl(this);
    private final ConversationEventDao conversationEventDao = new com.torlanex.messageimpl.db.ConversationEventDao_Impl(this);
    private final ConversationExtraDao conversationExtraDao = new com.torlanex.messageimpl.db.ConversationExtraDao_Impl(this);
    private final JgjWorkMessageInfoDao jgjWorkMessageInfoDao = new com.torlanex.messageimpl.db.JgjWorkMessageInfoDao_Impl(this);
    private final JgjUserOnlineStatusInfoDao jgjUserOnlineStatusInfoDao = new com.torlanex.messageimpl.db.JgjUserOnlineStatusInfoDao_Impl(this);
    private final JgjMessageShortcutDao jgjMessageShortcutDao = new com.torlanex.messageimpl.db.JgjMessageShortcutDao_Impl(this);

    /**
     * These getters return the same field-held instance on every call.
     */
    @Override public CityDataDao cityDataDao() { return cityDataDao; }
    @Override public WorkTypeV2Dao workTypeV2Dao() { return workTypeV2Dao; }
    @Override public RecruitmentBrowseDao recruitmentBrowseDao() { return recruitmentBrowseDao; }
    @Override public JgjMessageInfoDao jgjMessageInfoDao() { return jgjMessageInfoDao; }
    @Override public JgjGroupInfoDao jgjGroupInfoDao() { return jgjGroupInfoDao; }
    @Override public JgjUserInfoDao jgjUserInfoDao() { return jgjUserInfoDao; }
    @Override public JgjShieldWordsInfoDao jgjShieldWordsDao() { return jgjShieldWordsInfoDao; }
    @Override public ConversationEventDao conversationEventDao() { return conversationEventDao; }
    @Override public ConversationExtraDao conversationExtraDao() { return conversationExtraDao; }
    @Override public JgjWorkMessageInfoDao jgjWorkMessageInfoDao() { return jgjWorkMessageInfoDao; }
    @Override public JgjUserOnlineStatusInfoDao jgjUserOnlineStatusInfoDaoDao() { return jgjUserOnlineStatusInfoDao; }
    @Override public JgjMessageShortcutDao jgjMessageShortcutDao() { return jgjMessageShortcutDao; }

    /** WorkTypeDao on table work_type. */
    private static final class WorkTypeDaoImpl implements WorkTypeDao {
        /**
         * The order here fixes the bind indexes in bindAll, from uid at 1 to deleted at 13.
         * Reordering one side without the other shifts every value into the wrong column.
         */
        private static final String COLUMNS = "`uid`,`class_id`,`id`,`pid`,`ppid`,`level`,`name`,`pinin`,`sort`,`tags`,`exclusive`,`source`,`deleted`";
        private final RoomDatabase db;
        private final EntityInsertionAdapter<WorkTypePo> insertion;
        private final EntityDeletionOrUpdateAdapter<WorkTypePo> deletion;
        private final EntityDeletionOrUpdateAdapter<WorkTypePo> update;

        WorkTypeDaoImpl(RoomDatabase db) {
            this.db = db;
            insertion = new EntityInsertionAdapter<WorkTypePo>(db) {
                @NonNull
                @Override
                protected String createQuery() {
                    // OR ABORT: a row whose uid already exists throws, and insertWorkType's
                    // transaction then rolls back the whole list. A null uid lets AUTOINCREMENT
                    // pick the next key.
                    return "INSERT OR ABORT INTO `work_type` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                }

                @Override
                protected void bind(@NonNull SupportSQLiteStatement statement, WorkTypePo entity) {
                    bindAll(statement, entity);
                }
            };
            deletion = new EntityDeletionOrUpdateAdapter<WorkTypePo>(db) {
                @NonNull
                @Override
                protected String createQuery() {
                    // Only uid identifies a row; the other fields of the passed object are
                    // ignored.
                    return "DELETE FROM `work_type` WHERE `uid` = ?";
                }

                @Override
                protected void bind(@NonNull SupportSQLiteStatement statement, WorkTypePo entity) {
                    bindLong(statement, 1, entity.getUid());
                }
            };
            update = new EntityDeletionOrUpdateAdapter<WorkTypePo>(db) {
                @NonNull
                @Override
                protected String createQuery() {
                    // Fourteen placeholders: the thirteen new values, then the uid that picks the
                    // row in the WHERE clause.
                    return "UPDATE OR ABORT `work_type` SET `uid` = ?,`class_id` = ?,`id` = ?,`pid` = ?,`ppid` = ?,`level` = ?,`name` = ?,`pinin` = ?,`sort` = ?,`tags` = ?,`exclusive` = ?,`source` = ?,`deleted` = ? WHERE `uid` = ?";
                }

                @Override
                protected void bind(@NonNull SupportSQLiteStatement statement, WorkTypePo entity) {
                    bindAll(statement, entity);
                    // Binds the uid a second time, into the WHERE placeholder after the thirteen
                    // SET values.
                    bindLong(statement, 14, entity.getUid());
                }
            };
        }

        private static void bindLong(SupportSQLiteStatement s, int index, Number value) {
            // A null field becomes SQL NULL rather than 0. Integer and Long fields both reach the
            // column through longValue.
            if (value == null) s.bindNull(index); else s.bindLong(index, value.longValue());
        }

        private static void bindText(SupportSQLiteStatement s, int index, String value) {
            if (value == null) s.bindNull(index); else s.bindString(index, value);
        }

        private static void bindAll(SupportSQLiteStatement s, WorkTypePo e) {
            bindLong(s, 1, e.getUid());
            bindLong(s, 2, e.getClassId());
            bindLong(s, 3, e.getId());
            bindLong(s, 4, e.getPid());
            bindLong(s, 5, e.getPpid());
            bindLong(s, 6, e.getLevel());
            bindText(s, 7, e.getName());
            bindText(s, 8, e.getPinin());
            bindLong(s, 9, e.getSort());
            bindText(s, 10, e.getTags());
            bindLong(s, 11, e.getExclusive());
            bindLong(s, 12, e.getSource());
            // Stored as 1 or 0 because the column is NOT NULL.
            s.bindLong(13, e.getDeleted() ? 1 : 0);
        }

        private static Integer getInt(Cursor c, int index) {
            // Returns null for SQL NULL, where Cursor.getInt alone would return 0.
            return c.isNull(index) ? null : c.getInt(index);
        }

        private List<WorkTypePo> query(String sql) {
            // The query takes no arguments. The pooled statement is given back with release in the
            // finally block, after the cursor is closed.
            final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
            // Throws when called inside a suspending (coroutine) transaction, which this blocking
            // call would otherwise interfere with.
            db.assertNotSuspendingTransaction();
            final Cursor cursor = DBUtil.query(db, statement, false, null);
            try {
                // Each index is looked up once by name before the loop, and a missing column
                // throws at once rather than later in the loop.
                final int uid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                final int classId = CursorUtil.getColumnIndexOrThrow(cursor, "class_id");
                final int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                final int pid = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
                final int ppid = CursorUtil.getColumnIndexOrThrow(cursor, "ppid");
                final int level = CursorUtil.getColumnIndexOrThrow(cursor, "level");
                final int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                final int pinin = CursorUtil.getColumnIndexOrThrow(cursor, "pinin");
                final int sort = CursorUtil.getColumnIndexOrThrow(cursor, "sort");
                final int tags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
                final int exclusive = CursorUtil.getColumnIndexOrThrow(cursor, "exclusive");
                final int source = CursorUtil.getColumnIndexOrThrow(cursor, "source");
                final int deleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
                final List<WorkTypePo> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final WorkTypePo po = new WorkTypePo();
                    po.setUid(cursor.isNull(uid) ? null : cursor.getLong(uid));
                    po.setClassId(getInt(cursor, classId));
                    po.setId(cursor.isNull(id) ? null : cursor.getLong(id));
                    po.setPid(cursor.isNull(pid) ? null : cursor.getLong(pid));
                    po.setPpid(cursor.isNull(ppid) ? null : cursor.getLong(ppid));
                    po.setLevel(getInt(cursor, level));
                    po.setName(cursor.isNull(name) ? null : cursor.getString(name));
                    po.setPinin(cursor.isNull(pinin) ? null : cursor.getString(pinin));
                    po.setSort(getInt(cursor, sort));
                    po.setTags(cursor.isNull(tags) ? null : cursor.getString(tags));
                    po.setExclusive(getInt(cursor, exclusive));
                    po.setSource(getInt(cursor, source));
                    // No null check, because the column is NOT NULL; any nonzero value reads as
                    // true.
                    po.setDeleted(cursor.getInt(deleted) != 0);
                    result.add(po);
                }
                return result;
            } finally {
                cursor.close();
                statement.release();
            }
        }

        @Override
        public List<WorkTypePo> queryAllFollowingJobWorkTypeInvolveDeleted() {
            // Rows with source 2 or 4, soft-deleted ones (deleted = 1) included, in uid order.
            // Under AUTOINCREMENT that is insertion order.
            return query("SELECT * FROM work_type WHERE source IN (2, 4) ORDER BY uid");
        }

        @Override
        public List<WorkTypePo> queryAllFollowingWorkerWorkTypeInvolveDeleted() {
            // Same as above for source 3 or 5.
            return query("SELECT * FROM work_type WHERE source IN (3, 5) ORDER BY uid");
        }

        @Override
        public List<WorkTypePo> queryRemoteFollowingJobWorkType() {
            // Like queryAllFollowingJobWorkTypeInvolveDeleted but without the soft-deleted rows.
            return query("SELECT * FROM work_type WHERE source IN (2, 4) AND deleted = 0 ORDER BY uid");
        }

        @Override
        public List<WorkTypePo> queryRemoteFollowingWorkerWorkType() {
            // Like queryAllFollowingWorkerWorkTypeInvolveDeleted but without the soft-deleted
            // rows.
            return query("SELECT * FROM work_type WHERE source IN (3, 5) AND deleted = 0 ORDER BY uid");
        }

        @Override
        public void insertWorkType(List<WorkTypePo> list) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                // Every row of the list is inserted inside one transaction. One conflicting row
                // leaves none of them written.
                insertion.insert(list);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void updateWorkType(WorkTypePo po) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                // A uid that matches no row updates nothing and raises no error.
                update.handle(po);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void deleteWorkTypeByPo(WorkTypePo po) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                // Deleting a uid that is absent is likewise a silent no-op.
                deletion.handle(po);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /** SafetyConfigureDao on table block_word. */
    private static final class SafetyConfigureDaoImpl implements SafetyConfigureDao {
        private final RoomDatabase db;
        private final EntityInsertionAdapter<BlockWordPo> insertion;

        SafetyConfigureDaoImpl(RoomDatabase db) {
            this.db = db;
            insertion = new EntityInsertionAdapter<BlockWordPo>(db) {
                @NonNull
                @Override
                protected String createQuery() {
                    // OR REPLACE: a word whose uid already exists overwrites that row, while a
                    // null uid gets a new key.
                    return "INSERT OR REPLACE INTO `block_word` (`uid`,`word`) VALUES (?,?)";
                }

                @Override
                protected void bind(@NonNull SupportSQLiteStatement s, BlockWordPo entity) {
                    if (entity.getUid() == null) s.bindNull(1); else s.bindLong(1, entity.getUid());
                    if (entity.getWord() == null) s.bindNull(2); else s.bindString(2, entity.getWord());
                }
            };
        }

        @Override
        public List<BlockWordPo> loadBlockWordDictionary() {
            // Returns the whole dictionary in uid order; an empty table gives an empty list.
            final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM block_word ORDER BY uid", 0);
            db.assertNotSuspendingTransaction();
            final Cursor cursor = DBUtil.query(db, statement, false, null);
            try {
                final int uid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                final int word = CursorUtil.getColumnIndexOrThrow(cursor, "word");
                final List<BlockWordPo> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final BlockWordPo po = new BlockWordPo();
                    po.setUid(cursor.isNull(uid) ? null : cursor.getLong(uid));
                    po.setWord(cursor.isNull(word) ? null : cursor.getString(word));
                    result.add(po);
                }
                return result;
            } finally {
                cursor.close();
                statement.release();
            }
        }

        /** Replaces the whole dictionary in one transaction. */
        @Override
        public void flashBlockWordDictionary(List<BlockWordPo> poList) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                final SupportSQLiteStatement clear = db.compileStatement("DELETE FROM block_word");
                try {
                    // Empties the table first, so the new list replaces the old one instead of
                    // adding to it.
                    clear.executeUpdateDelete();
                } finally {
                    try {
                        // The statement is closed even when the delete throws. A failure while
                        // closing is ignored and does not stop the insert.
                        clear.close();
                    } catch (IOException ignored) {
                    }
                }
                // The insert runs in the same transaction as the delete. If it throws,
                // endTransaction rolls back without success, the delete is undone and the old
                // dictionary remains, so no committed state has an empty or half-written table.
                insertion.insert(poList);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
