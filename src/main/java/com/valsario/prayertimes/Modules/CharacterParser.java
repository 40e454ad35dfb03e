package com.valsario.prayertimes.Modules;

/**
 * Kept for the city picker, which holds one as a field; the grouping by pinyin is done with
 * TinyPinyin.
 */
public class CharacterParser {
}
