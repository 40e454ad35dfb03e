/*
 * Searches scripture sections and commentary paragraphs stored in SQLite, either by a chapter and
 * verse reference or by Chinese keywords through FTS3 full-text tables. For keyword input, the
 * public match methods build the full-text table if it is absent, run a MATCH query with
 * snippet(), and split the keyword into words through getKeyArray. They then hand the cursor and
 * the words to a cursor reader, which highlights each word in red and scores word adjacency with
 * getPower. Every result list then passes through sortSearchList, which orders it by that score
 * and flags each chapter's first entry. The db passed in must be writable, because tables are
 * created and filled on demand.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.SearchBody;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class FTSHelper {
	Context context;
	/**
	 * Display labels for scripture versions; callers pass version 1 or 2, which is read at index
	 * version - 1.
	 */
	private final String[] quranArr;
	/**
	 * Commentary labels, read at index versionCode - 1, where versionCode is 1 for the Chinese
	 * notes and 2 otherwise.
	 */
	private final String[] tafsirArr;
	private Cursor cursor;

	public FTSHelper(Context context) {
		this.context = context;
		this.quranArr = new String[] { "(中文简体)－孔德军", "(中文简体)－马坚" };
		this.tafsirArr = new String[] { "(中文简体)-孔德军", "《古兰经注》" };
	}

	/* 从Cursor中提取match到的SearchBody */
	private ArrayList<SearchBody> getSearchBodyFromCursor_Quran(Cursor inCursor,
			ArrayList<String> list, int version) {

		ArrayList<SearchBody> arrList = new ArrayList<SearchBody>();
		Cursor cursor = inCursor;
		// A null cursor yields null rather than an empty list, so callers get null here as well as
		// for unsupported keywords.
		if (cursor == null) {
			return null;
		}

		int section_id;
		int id;
		while (cursor.moveToNext()) {
			SearchBody searchBody = new SearchBody();

			// id
			id = cursor.getInt(cursor.getColumnIndex("id"));
			// 获取sections表的主键值
			section_id = cursor.getInt(cursor.getColumnIndex("section_id"));
			// 获取具体节的内容段落
			String text = cursor.getString(cursor.getColumnCount() - 1);
			// 去掉snippet标记"āāā"
			if (text != null) {
				// The last column is the snippet() output, because the query selects * and then
				// the snippet. Its 'āāā' markers are stripped, so the match offsets below refer to
				// the stripped text.
				text = text.replace("āāā", "").replace("\n", "\n");
			}
			// 将字符段落设置为 Spannable
			SpannableString span = new SpannableString(text);

			// 用于获取一个section_text中的连续power和power_value
			ArrayList<ArrayList<Integer[]>> powerList = new ArrayList<ArrayList<Integer[]>>();

			// 遍历局部匹配列表
			for (int j = 0; j < list.size(); j++) {
				// Each word from getKeyArray is compiled as a regular expression, and its matches
				// go into their own sublist. This keeps powerList in the order of the words, and
				// getPower relies on that order.
				String mKey = list.get(j);

				// 将keyword变成正则表达式
				Pattern pattern = Pattern.compile(mKey);
				// 将keyword的关键字匹配起来
				// 这是一个section的text中某个关键词的完全匹配
				Matcher matcher = pattern.matcher(span);
				ArrayList<Integer[]> powerSubList = new ArrayList<Integer[]>();

				// Every occurrence is both recorded as a {start, end} pair and colored red in
				// place on the span.
				while (matcher.find()) {
					// 添加keyword在text中的开始索引值和结束索引值
					int startIndex = matcher.start();
					int endIndex = matcher.end();
					Integer[] startAndEndArr = { startIndex, endIndex };
					powerSubList.add(startAndEndArr);
					
					// 用于设置匹配到的关键词样式
					span.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.red)), startIndex,
							endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				powerList.add(powerSubList);
			}

			// Rows whose text is empty are dropped. The others get their score and the label at
			// index version - 1, so version must be 1 or 2.
			if (span.length() > 0) {
				int fPower = getPower(powerList);
				searchBody.fPower = fPower;
				searchBody.id = id;
				searchBody.section_id = section_id;
				searchBody.content = span;
				searchBody.version = quranArr[version - 1];
				arrList.add(searchBody);
			}
		}

		// The cursor is closed here, so once a cursor is passed in, this method owns it.
		if (cursor != null) {
			cursor.close();
		}

		return sortSearchList(arrList);
	}

	/* 从Cursor中提取match到的SearchBody */
	private ArrayList<SearchBody> getSearchBodyFromCursor_Tafsir(
			Cursor inCursor, ArrayList<String> list, int version) {

		ArrayList<SearchBody> arrList = new ArrayList<SearchBody>();
		Cursor cursor = inCursor;
		if (cursor == null) {
			return null;
		}

		int chapter_num;
		int section_num;
		int id;
		int section_id;
		// Same extraction as the scripture reader, but each row also carries chapter and section
		// numbers, which sortSearchList uses to flag the first result of each chapter.
		while (cursor.moveToNext()) {
			SearchBody searchBody = new SearchBody();

			// id
			id = cursor.getInt(cursor.getColumnIndex("id"));
			// 获取章号
			chapter_num = cursor.getInt(cursor.getColumnIndex("chapter_number"));
			// 获取节号
			section_num = cursor.getInt(cursor.getColumnIndex("section_number"));
			// 获取sectionId
			section_id = cursor.getInt(cursor.getColumnIndex("section_id"));

			// 获取具体节的内容段落
			String text = cursor.getString(cursor.getColumnCount() - 1);
			// 去掉snippet标记"āāā"
			if (text != null) {
				text = text.replace("āāā", "").replace("\n", "\n");
			}
			// 将字符段落设置为 Spannable
			SpannableString span = new SpannableString(text);

			// 用于获取一个section_text中的连续power和power_value
			ArrayList<ArrayList<Integer[]>> powerList = new ArrayList<ArrayList<Integer[]>>();

			// 遍历局部匹配列表
			for (int j = 0; j < list.size(); j++) {
				String mKey = list.get(j);

				// 将keyword变成正则表达式
				Pattern pattern = Pattern.compile(mKey);
				// 将keyword的关键字匹配起来
				// 这是一个section的text中某个关键词的完全匹配
				Matcher matcher = pattern.matcher(span);
				ArrayList<Integer[]> powerSubList = new ArrayList<Integer[]>();

				while (matcher.find()) {
					// 添加keyword在text中的开始索引值和结束索引值
					int startIndex = matcher.start();
					int endIndex = matcher.end();
					Integer[] startAndEndArr = { startIndex, endIndex };
					powerSubList.add(startAndEndArr);
					span.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.red)), startIndex,
							endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				powerList.add(powerSubList);
			}

			if (span.length() > 0) {
				int fPower = getPower(powerList);
				searchBody.fPower = fPower;
				searchBody.section_id = section_id;
				searchBody.id = id;
				searchBody.chapter_num = chapter_num;
				searchBody.section_num = section_num;
				searchBody.content = span;
				// version here is the versionCode, 1 or 2, from matchFromFTSVirtual_tafsir.
				searchBody.version = tafsirArr[version - 1];
				arrList.add(searchBody);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return sortSearchList(arrList);
	}

	/**
	 * The full-text tables use the ICU tokenizer, which the SQLite that builds the asset database
	 * lacks, so each one is made here from its source table on the first search that needs it.
	 */
	private void prepareFTSTable(SQLiteDatabase db, String ftsTable, String sourceTable, String columns) {
		// sqlite_master lists the table by name once it is created, so the copy below runs only
		// once per database file.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] { ftsTable });
		boolean exists = c.moveToFirst();
		c.close();
		if (!exists) {
			// The names in columns become the names the cursor readers look up, and SELECT *
			// returns them in this order ahead of the snippet column.
			db.execSQL("CREATE VIRTUAL TABLE " + ftsTable + " USING fts3 (" + columns + ", tokenize=icu)");
			db.execSQL("INSERT INTO " + ftsTable + " SELECT " + columns + " FROM " + sourceTable);
		}
	}

	/**
	 * Uses an FTS3 table with the ICU tokenizer to split the keyword into words. The keyword is
	 * inserted as a row, then snippet() wraps each matched word in [ ]. The table is cleared
	 * first, so the MATCH returns only the row of this call. The db must be writable.
	 */
	public ArrayList<String> getKeyArray(String string, SQLiteDatabase db) {
		db.execSQL("create virtual table if not exists snip using fts3 ('keywords' , tokenize=icu)");
		db.execSQL("delete from snip");
		db.execSQL("insert into snip values (?)", new Object[] { string });
		Cursor keyCursor = db.rawQuery(
				"select snippet(snip, '[', ']', '...') from snip where snip match ?",
				new String[] { string });
		ArrayList<String> printfArr = new ArrayList<String>();
		while (keyCursor.moveToNext()) {
			String strKey = keyCursor.getString(0);
			// 提取snippet中被[]包围的分词
			Pattern p = Pattern.compile("(?<=\\[)([^\\]]+)(?=\\])");
			Matcher m = p.matcher(strKey);
			while (m.find()) {
				int startIndex = m.start();
				int endIndex = m.end();
				String key = strKey.substring(startIndex, endIndex);
				printfArr.add(key);
			}
		}
		if (keyCursor != null) {
			keyCursor.close();
		}

		System.out.println("printfArr.size : " + printfArr.size() + " --> "
				+ printfArr.toString());
		return printfArr;
	}

	// 定义算法，获取每次Cursor中段落text中是否有连续的匹配到的关键字
	private int getPower(ArrayList<ArrayList<Integer[]>> powerList) {
		// Counts the cases, over each pair of neighbouring words in the list, where one word's
		// occurrence ends exactly where the next word's occurrence begins. For example, sublists
		// [[0,2]] and [[2,4],[5,7]] give power 1, since the end 2 meets the start 2. Words that
		// are not neighbours in the list are never compared, and fewer than two words give 0.
		int power = 0;
		if (powerList.size() > 1) {
			for (int i = 0; i < powerList.size() - 1; i++) {
				ArrayList<Integer[]> temp_first = powerList.get(i);
				ArrayList<Integer[]> temp_last = powerList.get(i + 1);
				for (int m = 0; m < temp_first.size(); m++) {
					int indexPre_end = temp_first.get(m)[1];
					for (int n = 0; n < temp_last.size(); n++) {
						int indexLast_start = temp_last.get(n)[0];
						if (indexPre_end == indexLast_start) {
							++power;
						}
					}
				}
			}
		}
		return power;
	}

	/*
	 * Method name : sortSearchList Description : 根据权值大小对查询结果集进行排序,
	 * 并标记每个chapter_num第一次出现的结果 Parameters : [list] Return : 排序后的list
	 */
	private ArrayList<SearchBody> sortSearchList(ArrayList<SearchBody> list) {
		// Chapter numbers already seen in the sorted prefix.
		ArrayList<Integer> arrayList = new ArrayList<Integer>();

		// Position i takes the largest fPower of the remaining entries, by swapping whenever a
		// later entry is higher, which gives descending order; the sort is not stable. For
		// example, powers [1,3,2] become [3,1,2] after i = 0 and [3,2,1] after i = 1.
		for (int i = 0; i < list.size(); i++) {
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(i).fPower < list.get(j).fPower) {
					SearchBody temp = list.get(i);
					list.set(i, list.get(j));
					list.set(j, temp);
				}
			}
			// After the inner loop, position i is final, so hasChapter is true only for the first
			// result of each chapter_num in the sorted order.
			if (arrayList.contains(list.get(i).chapter_num)) {
				list.get(i).hasChapter = false;
			} else {
				list.get(i).hasChapter = true;
				arrayList.add(list.get(i).chapter_num);
			}
		}

		return list;
	}

	/*
	 * Method name : matchFromFTSVirtual_quran Description : 在Quran中匹配keyword
	 * Parameters : version:选取Quran中哪个版本的text, String keyword, SQLiteDatabase
	 * db Return : 匹配结果列表, keyword格式不支持时返回null
	 */
	public ArrayList<SearchBody> matchFromFTSVirtual_quran(int version,
			String keyword, SQLiteDatabase db) {
		// 获取匹配出来的Cursor
		Cursor cursor = null;
		// 先确定需要匹配的keyword是什么类型 ： 汉字 还是 "cc,cc" 或 "cc:cc"

		// 条件匹配格式为cc:cc
		if (keyword.matches("\\d+:\\d+")) {
			// Both ASCII and full-width colons become a comma, so "2:255" and "2：255" take the
			// same reference path as "2,255".
			keyword = keyword.replace(":", ",");
		}
		// 条件匹配格式为cc：cc
		if (keyword.matches("\\d+：\\d+")) {
			keyword = keyword.replace("：", ",");
		}

		// 输入 章：节 的格式
		if (keyword.matches("\\d+,\\d+")) {
			// The reference path reads rows directly and gives no highlighting and no score.
			String[] tempStr = keyword.split(",");
			return matchFromQuran(version, Integer.parseInt(tempStr[0]),
					Integer.parseInt(tempStr[1]), db);
			// 输入汉字
		} else if (keyword.matches("[\u4e00-\u9fa5]+")) {
			// Only input made wholly of ideographs in this range reaches full-text search, and
			// other input returns null. The full-text table is built first because the MATCH needs
			// it to exist.
			prepareFTSTable(db, "virtual_sections_zhhans_" + version,
					"sections_zhhans_" + version, "id, section_id, text");
			cursor = db.rawQuery("SELECT *"
					+ ", snippet(virtual_sections_zhhans_" + version
					+ " , 'āāā', 'āāā', '...')" + " FROM virtual_sections_zhhans_"
					+ version + " WHERE virtual_sections_zhhans_" + version
					+ " MATCH  '" + keyword + "'", null);
			// getKeyArray supplies the words to highlight, which can differ from the raw keyword
			// because the ICU tokenizer splits it.
			ArrayList<String> printfArr = getKeyArray(keyword, db);

			return getSearchBodyFromCursor_Quran(cursor, printfArr, version);
		} else {
			return null;
		}

	}

	/*
	 * Method name : matchFromQuran Description : 按章号和节号查询sections中的经文
	 * Parameters : version, chapter_number, section_number, db Return : 匹配结果列表
	 */
	private ArrayList<SearchBody> matchFromQuran(int version,
			int chapter_number, int section_number, SQLiteDatabase db) {
		ArrayList<SearchBody> result = new ArrayList<SearchBody>();
		Cursor resultCursor = null;
		int section_id = 1;

		// If several rows match, the last id wins. If none match, an empty list is returned.
		boolean found = false;
		// The sections table first maps the chapter and section numbers to a row id, and that id
		// is then used as the id key of the version table.
		Cursor testCursor = db.rawQuery("select * from sections "
				+ " where chapter_number = " + chapter_number
				+ " and section_number = " + section_number, null);
		while (testCursor.moveToNext()) {
			section_id = testCursor.getInt(testCursor.getColumnIndex("id"));
			found = true;
		}
		if (testCursor != null) {
			testCursor.close();
		}
		if (!found) {
			return result;
		}

		resultCursor = db.rawQuery("select * from sections_zhhans_" + version
				+ " where id = " + section_id, null);

		int id = 1;
		String text = "";
		while (resultCursor.moveToNext()) {
			SearchBody searchBody = new SearchBody();
			// id
			id = resultCursor.getInt(resultCursor.getColumnIndex("id"));
			// section_id
			section_id = resultCursor.getInt(resultCursor
					.getColumnIndex("section_id"));
			// text
			text = resultCursor.getString(resultCursor.getColumnIndex("text"));
			// spannable
			SpannableString span = new SpannableString(text);
			// fPower and chapter_num are not set on these results.
			if (span.length() > 0) {
				searchBody.id = id;
				searchBody.section_id = section_id;
				searchBody.content = span;
				searchBody.version = quranArr[version - 1];
				result.add(searchBody);
			}
		}
		if (resultCursor != null) {
			resultCursor.close();
		}

		return sortSearchList(result);
	}

	/*
	 * Method name : matchFromFTSVirtual_tafsir Description : 在经注中匹配keyword
	 * Parameters : version:0为中文经注, 其他为英文经注, String keyword, SQLiteDatabase
	 * db Return : 匹配结果列表, keyword格式不支持时返回null
	 */
	public ArrayList<SearchBody> matchFromFTSVirtual_tafsir(int version,
			String keyword, SQLiteDatabase db) {
		// 获取匹配出来的Cursor
		Cursor cursor = null;
		// 先确定需要匹配的keyword是什么类型 ： 汉字 还是 "cc,cc" 或 "cc:cc"

		// 条件匹配格式为cc:cc
		if (keyword.matches("\\d+:\\d+")) {
			keyword = keyword.replace(":", ",");
		}
		// 条件匹配格式为cc：cc
		if (keyword.matches("\\d+：\\d+")) {
			keyword = keyword.replace("：", ",");
		}
		
		String database = null;
		int versionCode = 0;
		// version 0 selects the Chinese notes table with label index 0, and any other value
		// selects the English table with label index 1.
		if (version == 0) {
			database = "zhhans_1";
			versionCode = 1;
		}else{
			database = "en_1";
			versionCode = 2;
		}

		// 输入 章：节 的格式
		if (keyword.matches("\\d+,\\d+")) {
			String[] tempStr = keyword.split(",");
			return matchFromTafsir(database, versionCode,
					Integer.parseInt(tempStr[0]), Integer.parseInt(tempStr[1]),
					db);
			// 输入汉字
		} else if (keyword.matches("[\u4e00-\u9fa5]+")) {
			// This keyword is replaced by its longer form before it is matched and split.
			if (keyword.equals("古兰")) {
				keyword = "古兰经";
			}
			prepareFTSTable(db, "virtual_section_notes_" + database,
					"section_notes_" + database,
					"id, chapter_number, section_number, section_id, paragraph");
			cursor = db.rawQuery("SELECT *"
					+ ", snippet(virtual_section_notes_" + database
					+ " , 'āāā', 'āāā', '...')" + " FROM virtual_section_notes_"
					+ database + " WHERE virtual_section_notes_" + database
					+ " MATCH  '" + keyword + "'", null);
			ArrayList<String> printfArr = getKeyArray(keyword, db);

			return getSearchBodyFromCursor_Tafsir(cursor, printfArr,
					versionCode);
		} else {
			return null;
		}

	}

	/*
	 * Method name : matchFromTafsir Description : 按章号和节号查询section_notes中的经注,
	 * 最多6条 Parameters : dataabaseVersion, version, chapter_number,
	 * section_number, db Return : 匹配结果列表
	 */
	public ArrayList<SearchBody> matchFromTafsir(String dataabaseVersion,
			int version, int chapter_number, int section_number,
			SQLiteDatabase db) {
		ArrayList<SearchBody> result = new ArrayList<SearchBody>();
		// At most six notes are read for one chapter and section. Unlike the keyword path, rows
		// with empty paragraphs are kept.
		Cursor resultCursor = db.rawQuery("select * from section_notes_"
				+ dataabaseVersion + " where chapter_number = " + chapter_number
				+ " and section_number = " + section_number + " limit 6", null);

		while (resultCursor.moveToNext()) {
			SearchBody searchBody = new SearchBody();

			// id
			int id = resultCursor.getInt(resultCursor.getColumnIndex("id"));
			// chapter_num
			int chapter_num = resultCursor.getInt(resultCursor
					.getColumnIndex("chapter_number"));
			// section_num
			int section_num = resultCursor.getInt(resultCursor
					.getColumnIndex("section_number"));
			// 获取sectionId
			int section_id = resultCursor.getInt(resultCursor
					.getColumnIndex("section_id"));
			// text
			String paragraph = resultCursor.getString(resultCursor
					.getColumnIndex("paragraph"));
			// spannable
			SpannableString span = new SpannableString(paragraph);
			searchBody.section_id = section_id;
			searchBody.id = id;
			searchBody.chapter_num = chapter_num;
			searchBody.section_num = section_num;
			searchBody.content = span;
			// version is 1 or 2 here and is read as label index version - 1.
			searchBody.version = tafsirArr[version - 1];
			result.add(searchBody);
		}
		if (resultCursor != null) {
			resultCursor.close();
		}

		return sortSearchList(result);
	}

}
