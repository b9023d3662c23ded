package atws.activity.melneno;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapFactory {

   /** The map of the given key/value pairs, through Map.ofEntries as mapOfPairs. */
   public static Map mapOf(Map.Entry[] entries) {
      return Map.ofEntries(entries);
   }

   /**
    * @param k1 key 1
    * @param v1 value 1
    * @param k2 key 2
    * @param v2 value 2
    * @return map of the two key/value pairs
    */
   public static Map mapOfPairs(Object k1, Object v1, Object k2, Object v2) {
      // Both pairs go through Map.ofEntries, so its handling of null or equal keys applies here.
      return Map.ofEntries(new Map.Entry[]{
            new AbstractMap.SimpleEntry<>(k1, v1),
            new AbstractMap.SimpleEntry<>(k2, v2)});
   }

}
