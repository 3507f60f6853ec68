/*
 * Finds a key inside text while ignoring characters outside an allowed set and treating mapped
 * characters as equivalents, then reports the match in terms of the original text. matchFilter
 * filters the text and the key the same way, searches the filtered key in the filtered text, and
 * maps the filtered start and end back to original indices by counting kept characters.
 */
package app.script;

public class TextMatcher {
    
    /**
     * Plain substring search. An empty a2 returns -1, because the inner check never reaches its
     * return.
     */
    private int indexOfSubarray(char[] a1, char[] a2){
        int a = 0;
        for(int i = 0; i < a1.length - a2.length + 1; i++){
            a = 0;
            while(a < a2.length && a1[i+a] == a2[a]){
                if(a == a2.length - 1){
                    return i;
                }
                a++;
            }
        }
        return -1;
    }
    
    /**
     * Returns the original index of the (index+1)-th kept character, or 0 when there are fewer
     * kept characters.
     */
    private int findValidIndex(char[] ca, String valids, String replaceItems, int index){
        int a = 0;
        int validIndex = 0;
        
        for(int i = 0; i < ca.length; i++){
            char h = ca[i];
            if(valids.indexOf(h) > -1 || replaceItems.indexOf(h) > -1){
                validIndex++;
            }
            if(validIndex == index + 1){
                a = i;
                break;
            }
        }
        return a;
    }
    
    /**
     * Keeps allowed characters, swaps mapped ones for the character at the same position in
     * replaceTo, and drops the rest.
     */
    private char[] filterChars(char[] str, String valids, String replaceFrom, String replaceTo){
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < str.length; i++){
            char ch = str[i];
            
            if(valids.indexOf(ch) > -1){
                sb.append(ch);
            }else{
                int a = replaceFrom.indexOf(ch);
                if(a > -1){
                    sb.append(replaceTo.charAt(a));
                }
            }
        }
        return sb.toString().toCharArray();
    }

    /**
     * Returns null when the filtered key is absent. With valids "ab", text "a-b" matches key "ab"
     * with start 0 and length 3, because the dropped '-' still counts in the original span.
     */
    public MatchResult matchFilter(String text, String matchKey, String valids, String replaceFrom, String replaceTo){
        char[] matchKeyAr = matchKey.toCharArray();
        char[] textAr = text.toCharArray();

        char[] filteredText = filterChars(textAr, valids, replaceFrom, replaceTo);
        char[] filteredKey = filterChars(matchKeyAr, valids, replaceFrom, replaceTo);
        
        int index = indexOfSubarray(filteredText, filteredKey);
        MatchResult mr;
        if(index > -1){
            int a = findValidIndex(textAr, valids, replaceFrom, index);
            int end = findValidIndex(textAr, valids, replaceFrom, index + filteredKey.length - 1);
            mr = new MatchResult(a, end - a + 1);
        }else{
            mr = null;
        }
        return mr;
    }
}
