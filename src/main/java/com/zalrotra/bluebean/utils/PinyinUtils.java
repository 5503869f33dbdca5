/*
 * Converts Chinese text to toneless lowercase pinyin and derives index labels from it, then uses
 * these to sort countries and contacts. Country names are ordered with a Chinese Collator.
 * Contacts are ordered by building a PinyinSortKey per name, sorting the keys with
 * PinyinKeyComparator, and mapping each key back to its contact through a HashMap filled
 * beforehand. newsortForContactProxy instead sorts plain names and pulls contacts from per-name
 * lists. Each sort returns a new list and leaves its input's order untouched.
 */
package com.zalrotra.bluebean.utils;

import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.CountryBean;
import com.zalrotra.bluebean.entity.CountryList;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.Profile;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音帮助类，主要用于联系人排序。
 */
public class PinyinUtils {

    /**
     * 汉字转可供查询的拼音，如毕→bi，其他字符保持不变
     */
   public static String toPinYin(String str){
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Input is trimmed first, and null input throws NullPointerException.
        char[] input = str.trim().toCharArray();
        String output = "";
        try{
            for(int i=0;i<input.length;i++)
            {
                // Only this CJK range is converted, and other characters are copied as they are;
                // for example, 毕2 becomes bi2.
                if(java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+"))
                {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    // For characters with several readings, only the first returned reading is
                    // used.
                    output +=temp[0];
                }
                else
                    output +=java.lang.Character.toString(input[i]);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e)
        {
            // On a format error, the output built so far is returned.
            e.printStackTrace();
        }
        return output;
   }

    public static String getFirstPinYin(String input){
        int len = input.length();
        String reVal = "";
        for (int i = 0; i < len; i++)
        {
            // Appends each one-character substring in turn, so the result equals the input; null
            // input throws.
            reVal += input.substring(i, i + 1);
        }
        return reVal;
    }

    /**
     * 生成排序标签：返回拼音首字符的大写，首字符为空白时为#
     */
    public static String getFirstChinese(String input) {
        String reVal;
        // Empty input makes substring(0,1) throw StringIndexOutOfBoundsException, and a leading
        // space or tab gives #.
        if(input.substring(0,1).trim().isEmpty()){
            reVal="#";
        }else {
            reVal = toPinYin(input);
            // Digits and symbols survive as themselves, so 3abc gives 3 here, whereas
            // getFirstChinese2 gives #.
            if (reVal.length() > 1) {//对于非汉字的，也就一个字符
                reVal = reVal.substring(0, 1);
            }
            reVal = reVal.toUpperCase();
        }
        return reVal;
    }

    //获取首字母，如果是字母的话返回对应字母，其它为#
    public static String getFirstChinese2(String input){
        final String ALL_CHARACTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String sortString = toPinYin(input);
        if (sortString.length()>1) {//对于非汉字的，也就一个字符
            sortString = sortString.substring(0, 1);
        }
        sortString = sortString.toUpperCase();
        // 判断首字母是否是英文字母
        if (sortString.isEmpty() || !ALL_CHARACTER.contains(sortString)) {
            sortString = "#";
        }
        sortString = sortString.toUpperCase();
        return sortString;
    }

    public static List<CountryBean> sortForCountryList(CountryList mCountryList){
                HashMap<String,CountryBean> beansByName=new HashMap<String, CountryBean>();
                String[][] strs = mCountryList.getResult();
                String[] names=new String[strs.length];
                for (int i = 0; i < strs.length; i++) {
                    // Column 1 is both the map key and the sort text. Rows with the same name
                    // overwrite each other, so the surviving bean is then added once per
                    // duplicate.
                    beansByName.put(strs[i][1],new CountryBean(strs[i][1],strs[i][2],strs[i][0],getFirstChinese(strs[i][1])));
                    names[i]=strs[i][1];
                }
                // The Collator for Locale.CHINA orders Chinese names by that locale's collation
                // rules instead of by char code.
                Collator cmp=Collator.getInstance(Locale.CHINA);
                Arrays.sort(names,cmp);
                List<CountryBean> reList=new ArrayList<CountryBean>();
                for (int i = 0; i < names.length; i++) {
                    // Names starting with whitespace are sorted with it but trimmed on the stored
                    // bean afterwards; their label from getFirstChinese is #.
                    if(beansByName.get(names[i]).getCountryName().substring(0,1).trim().isEmpty()){
                        beansByName.get(names[i]).setCountryName(beansByName.get(names[i]).getCountryName().trim());
                    }
                    reList.add(beansByName.get(names[i]));
                }
                return reList;

    }

    /**
     *   将LocalContactProxy列表按照名字排序
     */
    public static List<LocalContactProxy> sortForContactProxy(List<LocalContactProxy> listc){
        // The keys are sorted and each one is then mapped back to its contact through contactsByKey.
        PinyinSortKey sortKeys[]=new PinyinSortKey[listc.size()];//必须指定大小
        HashMap<PinyinSortKey,LocalContactProxy> contactsByKey=new HashMap<PinyinSortKey, LocalContactProxy>();
        for(int i=0;i<listc.size();i++){
            sortKeys[i]=new PinyinSortKey(listc.get(i));//装进去
            contactsByKey.put(sortKeys[i],listc.get(i));
        }
        // Arrays.sort on objects is stable, so keys that compare equal keep their input order.
        Arrays.sort(sortKeys,new PinyinKeyComparator());
                List<LocalContactProxy> reList=new ArrayList<LocalContactProxy>();
                for(int i=0;i<sortKeys.length;i++){
                    reList.add(contactsByKey.get(sortKeys[i]));//依此取出
                }
                return reList;
    }

    /**
     *   将LocalContactProxy列表按照Profile.giveName给出的名字排序
     */
    public static List<LocalContactProxy> newsortForContactProxy(List<LocalContactProxy> listc){
        // Each name keeps its contacts in list order, so contacts with equal giveName each appear
        // once, in the order they came.
        HashMap<String,List<LocalContactProxy>> contactsByName=new HashMap<String, List<LocalContactProxy>>();
        String names[]=new String[listc.size()];
        for(int i=0;i<listc.size();i++){
            //装进去
            listc.get(i).getProfile();
            // Profile.giveName supplies the sort text for each contact.
            names[i]= Profile.giveName(listc.get(i).getProfile());
            if(!contactsByName.containsKey(names[i]))
                contactsByName.put(names[i],new ArrayList<LocalContactProxy>());
            contactsByName.get(names[i]).add(listc.get(i));
        }
        Arrays.sort(names,new PinyinStringComparator());
        List<LocalContactProxy> reList=new ArrayList<LocalContactProxy>();
        for(int i=0;i<names.length;i++){
            // names holds one entry per contact, so each remove(0) takes the earliest remaining
            // contact of that name, and every per-name list ends up empty.
            reList.add(contactsByName.get(names[i]).remove(0));//依此取出
        }
        return reList;
    }

    public static List<ContactSlim> sortForSlimContact(List<ContactSlim> listc){
        HashMap<PinyinSortKey,ContactSlim> contactsByKey=new HashMap<PinyinSortKey, ContactSlim>();
        PinyinSortKey sortKeys[]=new PinyinSortKey[listc.size()];
        for(int i=0;i<listc.size();i++){
            String name = "#";
            try {
                // If giveName throws, or returns null so that trim throws, the key falls back to
                // #.
                name = listc.get(i).giveName().trim();
            }catch (Exception e){
            }
            sortKeys[i]= new PinyinSortKey(name);
            contactsByKey.put(sortKeys[i],listc.get(i));
        }
        // Keys are sorted and mapped back to contacts the same way as in sortForContactProxy.
        Arrays.sort(sortKeys,new PinyinKeyComparator());
        List<ContactSlim> reList=new ArrayList<ContactSlim>();
        for(int i=0;i<sortKeys.length;i++){
            reList.add(contactsByKey.get(sortKeys[i]));//依此取出
        }
        return reList;
    }
}
