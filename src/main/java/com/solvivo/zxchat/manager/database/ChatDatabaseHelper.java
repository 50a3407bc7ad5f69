/*
 * Defines the chat app's SQLite schema and brings existing databases up to it. Every table is
 * created with IF NOT EXISTS and the full current column set, so both upgrade methods first create
 * whatever tables are missing. The version-aware method then adds columns with ALTER TABLE, chosen
 * by the stored version. The single-argument onUpgrade is the manual entry point used by
 * ChatDatabaseManager, while SQLiteOpenHelper calls the three-argument one when the stored version
 * is below DB_VERSION. The column and table probes read sqlite_master and match column names as
 * substrings of the stored CREATE text.
 */
package com.solvivo.zxchat.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvivo.chat.comment.manage.UtilsLog;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "solvivo_chat.db"; 
	/**
	 * SQLiteOpenHelper passes the stored version as oldVersion and this value as newVersion; the
	 * ladder below has exact branches only for newVersion 18, so with any other value every pair
	 * falls through to the final else.
	 */
	public static final int DB_VERSION = 18; 
	
	public ChatDatabaseHelper(Context context) { 
        super(context, DB_NAME, null, DB_VERSION); 
    }

	  
	/**
	 * Creates nothing, so on a fresh database the tables exist only after one of the onUpgrade
	 * methods has run; ChatDatabaseManager calls onUpgrade(db) for this.
	 */
	@Override 
	public void onCreate(SQLiteDatabase db) { 
	} 
	/**
	 * 创建所有表（已存在的表跳过）
	 * */
	public void onUpgrade(SQLiteDatabase db) {
		// All nine CREATE TABLE IF NOT EXISTS calls share one transaction; if any throws,
		// setTransactionSuccessful is skipped, endTransaction rolls every table back and the
		// exception propagates.
		db.beginTransaction();//手动开启一个事务
		try {
			UtilsLog.e("yxdyxd", "数据库操作");
			createChat(db);
			creatImChatGroup(db);
			creatImChatGroupMember(db);
			creatImContact(db);
			creatImContactGroup(db);
			creatImNotify(db);
			creatNotifyReply(db);
			creatOrganization(db);
			creatRecentContact(db);
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();//事务结束
		}
	}

	/**
	 * 创建所有表，并按旧版本号依次补齐新增字段
	 * */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Same transaction pattern as the single-argument overload; an exception escaping here
		// also ends SQLiteOpenHelper's own upgrade transaction unsuccessfully, so the stored
		// version stays unchanged and the upgrade is tried again on the next open.
		db.beginTransaction();//手动开启一个事务
		try {
			UtilsLog.e("yxdyxd", "数据库操作2");
			// Tables missing from the old database are created here with all their final columns
			// before any ALTER runs; each ALTER step below has no existence check, and SQLite
			// raises an error when a column being added already exists.
			createChat(db);
			creatImChatGroup(db);
			creatImChatGroupMember(db);
			creatImContact(db);
			creatImContactGroup(db);
			creatImNotify(db);
			creatNotifyReply(db);
			creatOrganization(db);
			creatRecentContact(db);
			// Each branch first runs the steps introduced after its own old version and then
			// repeats the whole list of the next newer branch. Example: oldVersion 15 runs company
			// rules, like/count/receiver and reply comarea, three steps; oldVersion 17 runs only
			// the reply comarea step.
			if (oldVersion == 17 && newVersion == 18) {
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 16 && newVersion == 18) {
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 15 && newVersion == 18) {
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 14 && newVersion == 18) {
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 13 && newVersion == 18) {
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 12 && newVersion == 18) {
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 11 && newVersion == 18) {
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 10 && newVersion == 18) {
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 9 && newVersion == 18) {
				updateImNotifyMsgContentTable(db);
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 8 && newVersion == 18) {
				// Version 8 adds the imnotify link fields and forceread on both chat tables before
				// continuing with the version-9 list.
				updateImNotifyForceReadTable(db);
				updateChatForceReadTable(db);
				updateChatTrustForceReadTable(db);
				updateImNotifyMsgContentTable(db);
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 7 && newVersion == 18) {
				updateChat_trustTableIcon(db);
				updateImNotifyForceReadTable(db);
				updateChatForceReadTable(db);
				updateChatTrustForceReadTable(db);
				updateImNotifyMsgContentTable(db);
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 6 && newVersion == 18) {
				// From version 6 the list adds grouptype, chat icon and imnotify statistics ahead
				// of the version-7 steps.
				updateImChatGroupTable(db);
				updateChatTableIcon(db);
				updateImNotifyStatisticsTable(db);
				updateChat_trustTableIcon(db);
				updateImNotifyForceReadTable(db);
				updateChatForceReadTable(db);
				updateChatTrustForceReadTable(db);
				updateImNotifyMsgContentTable(db);
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 5 && newVersion == 18) {
				updateChatTable(db);
				updateImNotifyLinkTable(db);
				updateImChatGroupTable(db);
				updateChatTableIcon(db);
				updateImNotifyStatisticsTable(db);
				updateChat_trustTableIcon(db);
				updateImNotifyForceReadTable(db);
				updateChatForceReadTable(db);
				updateChatTrustForceReadTable(db);
				updateImNotifyMsgContentTable(db);
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else if (oldVersion == 4 && newVersion == 18) {
				updateImContactTable(db);
				updateImNotifyTable(db);
				updateChatTable(db);
				updateImNotifyLinkTable(db);
				updateImChatGroupTable(db);
				updateChatTableIcon(db);
				updateImNotifyStatisticsTable(db);
				updateChat_trustTableIcon(db);
				updateImNotifyForceReadTable(db);
				updateChatForceReadTable(db);
				updateChatTrustForceReadTable(db);
				updateImNotifyMsgContentTable(db);
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			} else {
				// Only this step is guarded; the probe matches 'state' anywhere in the stored
				// CREATE text of imnotifyreply.
				if (!checkColumnExists(db, "imnotifyreply", "state")) {
					updateNotifyTable(db);
				}
				updateImContactTable(db);
				updateImNotifyTable(db);
				updateChatTable(db);
				updateImNotifyLinkTable(db);
				updateImChatGroupTable(db);
				updateChatTableIcon(db);
				updateImNotifyStatisticsTable(db);
				updateChat_trustTableIcon(db);
				updateImNotifyForceReadTable(db);
				updateChatForceReadTable(db);
				updateChatTrustForceReadTable(db);
				updateImNotifyMsgContentTable(db);
				updateChatIsUploadTable(db);
				updateChatRealsendtoTable(db);
				updateChatIsUploadTable1(db);
				updateImChatGroupMaxLimitTable(db);
				updateImChatGroupCardAndChatTable(db);
				updateCompanyRulesToImTable(db);
				updateNotifyLikeAndCountToImTable(db);
				updateNotifyReplyToImTable(db);
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();//事务结束
		}
	}

		/**
		 * This and the following update methods each issue one or more ALTER TABLE ... ADD
		 * statements with no check, so each must run only against a table that still lacks those
		 * columns.
		 */
		private void updateImNotifyTable(SQLiteDatabase db){
			db.execSQL("alter table imnotify add requestId varchat(50)");
		}

		private void updateImContactTable(SQLiteDatabase db){
			db.execSQL("alter table im_contact add Attention varchat(50)");
		}

		private void updateChatTable(SQLiteDatabase db){
			// Existing chat rows read isread as 1 through the default, the same default chat()
			// uses for new tables.
			db.execSQL("alter table chat add isread integer default 1");
		}

		private void updateImNotifyLinkTable(SQLiteDatabase db){
			db.execSQL("alter table imnotify add linkcontent TEXT");
		}

		private void updateImChatGroupTable(SQLiteDatabase db){
			db.execSQL("alter table im_chat_group add grouptype TEXT");
		}

		private void updateChatTableIcon(SQLiteDatabase db){
			db.execSQL("alter table chat add icon varchar(200)");
		}

		private void updateChat_trustTableIcon(SQLiteDatabase db){
			db.execSQL("alter table chat_trust add icon varchar(200)");
		}

		private void updateImNotifyStatisticsTable(SQLiteDatabase db){
			// Existing imnotify rows get statistics 1 from the default.
			db.execSQL("alter table imnotify add statistics integer default 1");
		}

		private void updateImNotifyForceReadTable(SQLiteDatabase db){
			// Four imnotify columns are added in sequence; if one of them already exists the
			// exception stops the remaining statements and the enclosing transaction is rolled
			// back.
			db.execSQL("alter table imnotify add forceread varchar(20)");
			db.execSQL("alter table imnotify add linktitle varchar(50)");
			db.execSQL("alter table imnotify add linkpic varchar(200)");
			db.execSQL("alter table imnotify add linkdesc varchar(200)");
		}

		private void updateImNotifyMsgContentTable(SQLiteDatabase db){
			db.execSQL("alter table imnotify add msgContent varchar(20)");
		}

		private void updateChatForceReadTable(SQLiteDatabase db){
			db.execSQL("alter table chat add forceread varchar(20)");
		}

		private void updateChatTrustForceReadTable(SQLiteDatabase db){
			db.execSQL("alter table chat_trust add forceread varchar(20)");
		}

		private void updateChatIsUploadTable(SQLiteDatabase db){
			// isupload and isdownload start at 0 for existing chat rows; chat_trust gets the same
			// pair in updateChatIsUploadTable1, which the ladder runs two steps later.
			db.execSQL("alter table chat add isupload integer default 0");
			db.execSQL("alter table chat add isdownload integer default 0");
		}

		private void updateChatRealsendtoTable(SQLiteDatabase db){
			// realsendto is added to both chat and chat_trust in one step.
			db.execSQL("alter table chat add realsendto  varchar(50)");
			db.execSQL("alter table chat_trust add realsendto varchar(50)");
		}

		private void updateChatIsUploadTable1(SQLiteDatabase db){
			db.execSQL("alter table chat_trust add isupload integer default 0");
			db.execSQL("alter table chat_trust add isdownload integer default 0");
		}

		private void updateImChatGroupMaxLimitTable(SQLiteDatabase db){
			db.execSQL("alter table im_chat_group add maxLimit varchar(100)");
		}

		private void updateImChatGroupCardAndChatTable(SQLiteDatabase db){
			// Touches three tables at once: im_chat_group, chat and chat_trust.
			db.execSQL("alter table im_chat_group add groupCard varchar(100)");
			db.execSQL("alter table chat add groupnickname  varchar(50)");
			db.execSQL("alter table chat_trust add groupnickname varchar(50)");
		}

		private void updateCompanyRulesToImTable(SQLiteDatabase db){
			// Eight imnotify varchar(200) columns added together, all null for existing rows.
			db.execSQL("alter table imnotify add themecategory varchar(200)");
			db.execSQL("alter table imnotify add documentnum varchar(200)");
			db.execSQL("alter table imnotify add sendorganization varchar(200)");
			db.execSQL("alter table imnotify add recieveorganization varchar(200)");
			db.execSQL("alter table imnotify add applydate varchar(200)");
			db.execSQL("alter table imnotify add copyto varchar(200)");
			db.execSQL("alter table imnotify add documentstate varchar(200)");
			db.execSQL("alter table imnotify add mcopiedto varchar(200)");
		}

		private void updateNotifyLikeAndCountToImTable(SQLiteDatabase db){
			// Defaults are quoted strings, so existing rows read liked as 'false' and count as '0'
			// from varchar columns; receiver is added to imnotify, chat and chat_trust with no
			// default.
			db.execSQL("alter table imnotify add liked varchar(200) default ('false')");
			db.execSQL("alter table imnotify add count varchar(200) default ('0')");
			db.execSQL("alter table imnotify add receiver varchar(200)");
			db.execSQL("alter table chat add receiver varchar(200)");
			db.execSQL("alter table chat_trust add receiver varchar(200)");
		}

		private void updateNotifyReplyToImTable(SQLiteDatabase db){
			db.execSQL("alter table imnotifyreply add comarea varchar(200) ");
		}

		/**
		 * 创建表
		 * @param db
		 */
		private void createChat(SQLiteDatabase db){
			// chat and chat_trust share one column layout, both built by chat().
			chat(db, "chat");
			chat(db, "chat_trust");
		}
		
		/**
		 * Returns true when sqlite_master has an entry whose name equals table and whose stored
		 * SQL contains colum anywhere, compared with LIKE, which SQLite treats case-insensitively
		 * for ASCII letters. Any exception is logged and reported as false, and the cursor is
		 * closed in finally on every path.
		 */
		private boolean checkColumnExists(SQLiteDatabase db,String table,String colum) {  
		       
		        boolean result = false ;  
		         
		        Cursor cursor = null ;  
		         
		        try{  
		                String sql = "select * from sqlite_master where name = ? and sql like ?" ;  
		           
		                cursor = db.rawQuery( sql , new String[] { table , "%"+colum+"%" } ) ;  
		                 
		                //只要有结果，表示字段存在  
		                if ( cursor != null && cursor.moveToFirst() ) {  
		                    return true;  
		                } else {
		                	return false;
		                }  
		                 
		        }catch(Exception e){  
		                Log.e( "ChatDatabaseHelper" , "checkColumnExists..." + e.getMessage() ) ;  
		            return result ;  
		        }finally{  
		                if ( cursor != null && cursor.isClosed() == false ) {  
		                        cursor.close() ;  
		                }  
		        }  
		         
		}
		/**
		 * 生成为表添加字段的 alter 语句
		 */
		private String updateQunTable(String table,String colum){
			// Only builds statement text; nothing is executed. Example: table "im_chat_group" and
			// colum "notice" give "alter table im_chat_group add notice varchar".
			StringBuffer sBuffer = new StringBuffer();
			
			sBuffer.append("alter table "+table+" add "+colum+" varchar");
		return sBuffer.toString();
		}
		/**
		 * 生成为表添加字段的 alter 语句
		 */
		private String updateChatTable(String table,String colum){
			// Returns the same text as updateQunTable; this overload takes strings and returns
			// SQL, unlike updateChatTable(SQLiteDatabase), which executes an ALTER.
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("alter table "+table+" add "+colum+" varchar");
		return sBuffer.toString();
		}
		/**
		 * 为通知回复表添加 state 字段，为通知表添加 mallName 字段
		 * @param db
		 */
		private void updateNotifyTable(SQLiteDatabase db){
			// Called only from the final else branch of the versioned onUpgrade, and only when
			// checkColumnExists finds no state column in imnotifyreply.
			db.execSQL("alter table imnotifyreply add state integer default 0");
			db.execSQL("alter table imnotify add mallName TEXT");
		}
		//创建chat中的表
		private void chat(SQLiteDatabase db, String table) {
			// Builds either chat table with every column the ALTER steps add to chat and
			// chat_trust, so a table created here already has the version-18 layout. Defaults:
			// state, isComMsg, newcount, isdraft, issort, isupload and isdownload start at 0, and
			// isread at 1.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,command varchar(20),messageid varchar(20), nickname varchar(100), "
					+ "form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30),datetime varchar(30),type varchar(30),ip varchar(30)"
					+ ",houseid varchar(30),clienttype varchar(30),sendtime varchar(30),state integer default 0,typeid varchar(20),port integer,City varchar(10),"
					+ "isComMsg integer default 0,newcount integer default 0,username varchar(20),tousername varchar(20),"
					+ "user_key varchar(200),business_id varchar(20),token varchar(100),"
					+ "projname varchar(100),projinfo TEXT,housetype varchar(20),name varchar(20),customerId varchar(20),agentId varchar(20),"
					+ "saleorLease varchar(20),shopType varchar(50),shopID varchar(20),msgPageName varchar(200),mallName varchar(20),"
					+ "msgContent TEXT,housetitle varchar(50),comarea varchar(50),houseprice varchar(50),housecity varchar(20),purpose varchar(20),falg varchar(4),"
					+ "messagekey varchar(50),callstate varchar(50), "
					+ "isdraft integer default 0,videoinfo varchar(200),dataname varchar(200),messagetype varchar(200),issort integer default 0,isread integer default 1,icon varchar(200),forceread varchar(50),receiver varchar(200),isupload integer default 0,isdownload integer default 0,realsendto  varchar(50),groupnickname varchar(50))");
		}
		
		/**
		 * Like checkColumnExists but restricted to rows of type 'table' and with trimmed names.
		 * count(1) always yields one row, so the loop reads a single count and reports true when
		 * it is above zero. A null tableName returns false without a query, and any exception,
		 * including one from a null columnName, leaves the result false.
		 */
		public  boolean isColumnExist(SQLiteDatabase db,String tableName, String columnName){
			boolean isExist = false;
			if(tableName != null){
				try {
					String sql="select count(1) as c from sqlite_master where type ='table' and name = ? and sql like ? ";
					Cursor cursor=db.rawQuery(sql, new String[] { tableName.trim(), "%"+columnName.trim()+"%" });
					while(cursor.moveToNext()){
						   int count = cursor.getInt( 0) ;
				              if ( count > 0 ) {
				                     isExist =  true;  
				                     break;
				              }   
		           }
		           cursor.close();
				} catch (Exception e) {
				}
			}
			return isExist;
		}
		
		/**
		 * 添加im中联系人表
		 * @param db
		 */
		private void creatImContact(SQLiteDatabase db){
			// Already includes Attention, the column updateImContactTable adds to older databases.
			db.execSQL("CREATE TABLE IF NOT EXISTS im_contact(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name varchar(30),nickname varchar(30),"
					+ "username varchar(30),agentid varchar(30),potrait varchar(100),online varchar(100),company varchar(50),tel varchar(30),"
					+ "district varchar(100),comarea varchar(100),city"
					+ " varchar(50),platform varchar(100),isDelete varchar(30),jobskill varchar(100),interest varchar(100),motto varchar(100),"
					+ "Contact_group_id varchar(50),imusername varchar(100),usertype varchar(100),SolvivoId varchar(100),SolvivoName varchar(100),LogoUrl varchar(100),"
					+ "CityName varchar(100),OrgName varchar(100),Phone varchar(100),TrueName varchar(100),Introduction varchar(500),RemarksName varchar(50),Attention varchar(50))");
		}
		
		/**
		 * 添加im通知表
		 * @param db
		 */
		private void creatImNotify(SQLiteDatabase db){
			// Already holds every imnotify column the ALTER steps add, including mallName,
			// requestId, statistics and the liked/count defaults.
			db.execSQL("CREATE TABLE IF NOT EXISTS imnotify("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, username varchar(30),senduserid varchar(20),notifyauthor varchar(50),"
					+ "logourl varchar(100),sendtoid varchar(20),sendto varchar(50),messagetime varchar(30),messageid varchar(20),"
					+ "title varchar(50),message TEXT,messagetype varchar(10),notifystate integer,notifyvoiceurl varchar(100),notifyvoicelocal varchar(100),notifyvoicelenght integer,"
					+ "notifyreplycount integer,notifyfilestate integer,usertitle varchar(50),extendsinfo varchar(10),noticeID varchar(20),"
					+ "mallName TEXT,requestId varchar(50),forceread varchar(50),receiver varchar(200),msgContent varchar(50),linktitle varchar(50),linkpic varchar(200),linkdesc varchar(200),"
					+ "themecategory varchar(200),documentnum varchar(200),sendorganization varchar(200),recieveorganization varchar(200),applydate varchar(200)"
					+ ",copyto varchar(200),documentstate varchar(200),mcopiedto varchar(200),linkcontent TEXT,count varchar(200) default ('0'),liked"
					+" varchar(200) default ('false'),statistics integer default 1"
					+")");
					
		}
		/**
		 * 添加im通知表的回复表
		 * @param db
		 */
		private void creatNotifyReply(SQLiteDatabase db){
			// state and comarea are part of the created table; state is what the probe in the
			// final else branch looks for.
			db.execSQL("CREATE TABLE IF NOT EXISTS imnotifyreply(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, username varchar(30),"
					+ "logourl varchar(100),messageid varchar(20),message TEXT,notifyauthor varchar(50),messagetime varchar(30),noticeID varchar(20),replyPersonID varchar(30),comarea varchar(200),state integer default 0)");
		}	
		
		/**
		 * 添加im组织表
		 * @param db
		 */
		private void creatOrganization(SQLiteDatabase db){
					// orgid is UNIQUE, so inserting a second row with the same orgid fails unless
					// the insert names a conflict resolution.
					db.execSQL("CREATE TABLE IF NOT EXISTS imorgnize(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, orgid varchar(20) NOT NULL UNIQUE,"
						+ "parentid varchar(20),username varchar(30),orgname varchar(50),hassub varchar(10),orgtype varchar(20)"
						+ ")");
		}
		/**
		 * 添加最近联系人
		 * @param db
		 */
		private void creatRecentContact(SQLiteDatabase db){
			// contactid is UNIQUE, giving at most one row per contact id.
			db.execSQL("CREATE TABLE IF NOT EXISTS imrecentcontact(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, contactid varchar(20) NOT NULL UNIQUE,"
					+ "username varchar(30),contactname varchar(50),logourl varchar(100),type varchar(20)"
					+ ")");
		}
		
		/**
		 * 添加im联系人组
		 * @param db
		 */
		private void creatImContactGroup(SQLiteDatabase db){
			db.execSQL("CREATE TABLE IF NOT EXISTS im_contact_group(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name varchar(30),"
					+ "username varchar(30),num_member varchar(30))");
		}
		/**
		 * 添加im群信息
		 * @param db
		 */
		private void creatImChatGroup(SQLiteDatabase db){
			// grouptype, maxLimit and groupCard are created here, matching the columns the ALTER
			// steps add to im_chat_group.
			db.execSQL("CREATE TABLE IF NOT EXISTS im_chat_group(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name varchar(30),potrait varchar(100),"
					+ "username varchar(30),description varchar(100),Count varchar(50),group_manager varchar(100),serverid varchar(30),num_member varchar(30),notifyState varchar(30),grouptype TEXT,maxLimit varchar(100),groupCard varchar(100))"
					);
		}
		
		/**
		 * 添加im群成员表
		 * @param db
		 */
		private void creatImChatGroupMember(SQLiteDatabase db){
			// No upgrade step alters this table, so a column added here reaches existing databases
			// only through a new ALTER step.
			db.execSQL("CREATE TABLE IF NOT EXISTS im_chatgroup_member(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Contact_id varchar(30),Chat_group_id varchar(30),"
					+ "name varchar(100),nickname varchar(30),username varchar(30),Chat_group_name varchar(100),isDelete varchar(30),joinTime varchar(30),"
					+ "online varchar(100),company varchar(50),tel varchar(30),district varchar(100),comarea varchar(100),city"
					+ " varchar(50),jobskill varchar(100),interest varchar(100),motto varchar(100),"
					+ "Chat_group_potrait varchar(50),imusername varchar(100),usertype varchar(100),SolvivoId varchar(100),SolvivoName varchar(100),LogoUrl varchar(100),"
					+ "CityName varchar(100),OrgName varchar(100),Phone varchar(100),TrueName varchar(100),Introduction varchar(500),RemarksName varchar(50)"
					+")"
					);
		}
		
		/**
		 * 添加我的访客表
		 * @param db
		 */
		public void creatMyVisiter(SQLiteDatabase db){
			// Neither onUpgrade calls this, so visiter_relationship exists only after a caller
			// invokes it directly.
			db.execSQL("CREATE TABLE IF NOT EXISTS visiter_relationship(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, relationship varchar(100))"
					);
		}
		
		
		
		/* 判断指定数据库中指定table是否是有效表
		 * 
		 */
		public boolean tabbleIsExist(SQLiteDatabase db,String tableName){
			// Counts sqlite_master rows of type 'table' with the trimmed name; the count query
			// returns one row, so the result is true exactly when that count is above zero. A null
			// name or any query exception yields false.
			boolean isExist = false;
			if(tableName != null){
				try {
					String sql="select count(*) as c from sqlite_master where type ='table' and name = ? ";
					Cursor cursor=db.rawQuery(sql, new String[] { tableName.trim() });
					while(cursor.moveToNext()){
						   int count = cursor.getInt( 0) ;
				              if ( count > 0 ) {
				                     isExist =  true;  
				                     break;
				              }   
		           }
		           cursor.close();
				} catch (Exception e) {
				}
			}
			return isExist;
		}
		
	}
