/*
 * Stand-in for the SMS billing SDK, which is not available here. It sends nothing and always
 * answers that the message was not sent, so no purchase is ever paid.
 */
public class SmsSender {
   public static boolean sendTagged(String tag, String port, int productCode, String channelCode, int productType,
         int priceLimit, int itemCode, String body) {
      return false;
   }
}
