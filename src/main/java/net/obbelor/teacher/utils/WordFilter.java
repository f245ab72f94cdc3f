/*
 * Finds which words of a list occur in a text, using a map of the words keyed by first character
 * and one left-to-right scan. At each position the words that start with that character are tried
 * in list order, the first match wins, and the scan jumps past it, so matches never overlap. Each
 * word is reported once, in order of first appearance.
 */
package net.obbelor.teacher.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类WordFilter.java的实现描述：敏感词过滤
 * 
 */
public class WordFilter {

  /**
   * @Title: wordListToMap
   * @Description: 将敏感词列表转换为map
   * @param sensitiveWordList
   * @return Map<Character,List<String>>
   */
  private static Map<Character, List<String>> wordListToMap(List<String> sensitiveWordList) {
    Map<Character, List<String>> wordMap = new HashMap<Character, List<String>>();
    for (String word : sensitiveWordList) {
      // An empty word throws here, since charAt(0) has no character to read.
      char keyChar = word.charAt(0);// 获取首字符
      List<String> wordList = wordMap.get(keyChar);// 获取首字符对应的List<word>
      if (wordList == null) {// 如果第一个字符尚未被记录
        wordList = new ArrayList<String>();
        wordMap.put(keyChar, wordList);
      }
      wordList.add(word);
    }
    return wordMap;
  }

  /**
   * @Title: filter
   * @Description: 过滤字符串
   * @param content 需要被过滤的字符串
   * @param sensitiveWordList 敏感词列表
   * @return List<String> 找到的敏感词List
   */
  public static ArrayList<String> filter(String content, List<String> sensitiveWordList) {
    Map<Character, List<String>> wordMap = wordListToMap(sensitiveWordList);
    ArrayList<String> foundWordList = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < content.length(); i++) {
      char charContent = content.charAt(i);
      String term = null;
      if (wordMap.containsKey(charContent)) {
        List<String> wordList = wordMap.get(charContent);
        for (String word : wordList) {
          // A word longer than the rest of the text is compared with an empty substring and cannot
          // match. Example: with the list [ab, abc] and the text abcd, "ab" matches first at index
          // 0, so "abc" is never found and the scan resumes at index 2.
          String tmp = content.substring(i, word.length() > content.length() - i ? i : word.length() + i);
          if (word.equals(tmp)) {
            term = word;
            break;
          }
        }
      }
      if (term != null) {
        if (!foundWordList.contains(term)) {
          foundWordList.add(term);
        }
        i = i + term.length() - 1;
      } 
    }
    return foundWordList;
  }



}
