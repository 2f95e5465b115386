public class Signer {

   static final String SALT = "cricket-j2me";

   // FNV-1a (32 bit) over the salt and the query, as 8 hex digits; the server computes the same
   public static String sign(String query) {
      String text = new StringBuffer(SALT).append(query).toString();
      int hash = 0x811c9dc5;
      for(int i = 0; i < text.length(); ++i) {
         hash ^= text.charAt(i) & 0xff;
         hash *= 0x01000193;
      }
      String hex = Integer.toHexString(hash);
      while(hex.length() < 8) {
         hex = new StringBuffer("0").append(hex).toString();
      }
      return hex;
   }
}
