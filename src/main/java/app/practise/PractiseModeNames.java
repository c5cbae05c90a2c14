/*
 * Maps practise mode codes 1 to 7 to short lowercase labels such as "random" or "weak"; any other
 * code, including 0 or a negative value, falls through to "unknown".
 */
package app.practise;

public class PractiseModeNames {
    public static String getName(int code){
        switch (code){
            case 1:
                return "again";
            case 2:
                return "favourites";
            case 3:
                return "pre-made";
            case 4:
                return "random";
            case 5:
                return "weak";
            case 6:
                return "before";
            case 7:
                return "word class";
            default:
                return "unknown";
        }
    }
}
