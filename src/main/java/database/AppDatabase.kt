/*
 * Defines the Room database stored in the file jgj.db, which holds tables for work types, cities,
 * safety configuration, messaging and recruitment browsing. Callers reach it through the lazily
 * built instance, which is created from the application object on first access and then reused.
 * Each table group's DAO comes from an abstract accessor that Room implements. Schema upgrades run
 * through the Migration objects registered in createDatabase, and any version step those cannot
 * cover is handled by dropping and recreating the tables.
 */
package database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.messageimpl.db.ConversationEventDao
import com.torlanex.messageimpl.db.ConversationExtraDao
import com.torlanex.messageimpl.db.JgjGroupInfoDao
import com.torlanex.messageimpl.db.JgjMessageInfoDao
import com.torlanex.messageimpl.db.JgjMessageShortcutDao
import com.torlanex.messageimpl.db.JgjShieldWordsInfoDao
import com.torlanex.messageimpl.db.JgjUserInfoDao
import com.torlanex.messageimpl.db.JgjUserOnlineStatusInfoDao
import com.torlanex.messageimpl.db.JgjWorkMessageInfoDao
import com.torlanex.workimpl.database.dao.RecruitmentBrowseDao
import com.torlanex.workimpl.database.dao.WorkTypeDao
import com.torlanex.workimpl.database.dao.WorkTypeV2Dao
import com.jz.common.city.db.CityDataDao
import com.jz.common.database.dao.SafetyConfigureDao

/**
 * Room generates the concrete subclass, and every DAO returned by these accessors reads and writes
 * through the database object it was obtained from.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun workTypeDao(): WorkTypeDao
    abstract fun cityDataDao(): CityDataDao
    abstract fun safetyConfigureDao(): SafetyConfigureDao

    abstract fun jgjMessageInfoDao(): JgjMessageInfoDao
    abstract fun jgjGroupInfoDao(): JgjGroupInfoDao
    abstract fun jgjUserInfoDao(): JgjUserInfoDao
    abstract fun jgjShieldWordsDao(): JgjShieldWordsInfoDao
    abstract fun conversationEventDao(): ConversationEventDao
    abstract fun conversationExtraDao(): ConversationExtraDao
    abstract fun jgjWorkMessageInfoDao(): JgjWorkMessageInfoDao
    abstract fun jgjUserOnlineStatusInfoDaoDao(): JgjUserOnlineStatusInfoDao
    abstract fun recruitmentBrowseDao(): RecruitmentBrowseDao
    abstract fun jgjMessageShortcutDao(): JgjMessageShortcutDao

    abstract fun workTypeV2Dao():WorkTypeV2Dao

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses still build only one
         * database, and later accesses return that same object.
         */
        val instance: AppDatabase by lazy {
            createDatabase(UclientApplication.instance)
        }

        private const val DATABASE_NAME = "jgj.db"
        /**
         * Passing applicationContext keeps the database from holding an Activity. Each direct call
         * builds another database object over the same file, and the lazy instance avoids that by
         * calling this only once.
         */
        fun createDatabase(context: Context): AppDatabase {
            // Room chains registered migrations toward the target version; for example, a database
            // at version 7 runs MIGRATION_7_8 and then MIGRATION_8_9. If no chain reaches the
            // target, fallbackToDestructiveMigration drops the tables and recreates them empty
            // instead of throwing.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                DATABASE_NAME
            ).fallbackToDestructiveMigration()
                .addMigrations(MIGRATION_1_3)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .build()
        }

        const val VERSION = 17


        /**
         * Replaces work_type outright rather than altering it, so any version-1 rows are
         * discarded.
         */
        private val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `work_type`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `work_type` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `class_id` INTEGER, `id` INTEGER, `pid` INTEGER, `ppid` INTEGER, `level` INTEGER, `name` TEXT, `pinin` TEXT, `sort` INTEGER, `tags` TEXT, `source` INTEGER, `deleted` INTEGER NOT NULL)")

            }
        }
        /**
         * Uses the same drop-and-recreate pattern, adding `exclusive` to work_type and creating
         * company_exclusive and work_type_of_company_exclusive.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `work_type`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `work_type` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `class_id` INTEGER, `id` INTEGER, `pid` INTEGER, `ppid` INTEGER, `level` INTEGER, `name` TEXT, `pinin` TEXT, `sort` INTEGER, `tags` TEXT, `exclusive` INTEGER, `source` INTEGER, `deleted` INTEGER NOT NULL)")

                database.execSQL("DROP TABLE IF EXISTS `company_exclusive`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `company_exclusive` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `company_exclusive_id` INTEGER, `name` TEXT, `recruitment_image` TEXT, `resume_image` TEXT, `recruitment_filter` TEXT, `resume_filter` TEXT)")

                database.execSQL("DROP TABLE IF EXISTS `work_type_of_company_exclusive`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `work_type_of_company_exclusive` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `work_type_id` INTEGER, `company_exclusive_primary_key` INTEGER, `poster_big` TEXT, `poster_small` TEXT)")
            }
        }

        /**
         * Both statements use IF NOT EXISTS, so an existing city_data_basic table and its rows are
         * left untouched.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `city_data_basic` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `city_code` TEXT, `city_full_name` TEXT, `city_short_name` TEXT, `parent_code` TEXT, `city_pinyin` TEXT, `first_letter` TEXT, `hot_city` INTEGER)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_city_data_basic_city_code` ON `city_data_basic` (`city_code`)")
            }
        }

        /**
         * work_type_v2 keys on the supplied `id` and does not autoincrement.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `work_type_v2`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `work_type_v2` (`id` INTEGER NOT NULL, `level` INTEGER, `pid` INTEGER, `sort` INTEGER, `name` TEXT, `pinyin` TEXT, `precinct_type` INTEGER, `link` INTEGER, `tags` TEXT, `filterable` INTEGER, `precinct_cate` TEXT, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Adds employment_type by dropping and recreating the table, so rows stored at version 8
         * are lost.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `work_type_v2`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `work_type_v2` (`id` INTEGER NOT NULL, `level` INTEGER, `pid` INTEGER, `sort` INTEGER, `name` TEXT, `pinyin` TEXT, `precinct_type` INTEGER, `link` INTEGER, `tags` TEXT, `filterable` INTEGER, `precinct_cate` TEXT, `employment_type` INTEGER, PRIMARY KEY(`id`))")
            }
        }

    }
}
