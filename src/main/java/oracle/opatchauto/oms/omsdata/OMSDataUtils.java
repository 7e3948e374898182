/*
 * Compares two parsed data entities, or two stripes, field by field and reports whether they
 * match; isDataEntityEquals hands the stripe check to isStripeEquals.
 */
package oracle.opatchauto.oms.omsdata;

import oracle.opatchauto.oms.omsdata.jaxb.AutomationData;

public class OMSDataUtils {
  /**
   * Two entities match only when both are null, or when they share the same non-null tag, that tag
   * is OMS_REGISTER or OMS_DEREGISTER, and key, data and stripe are all equal; any other tag gives
   * false even when the entities are identical.
   */
  public static boolean isDataEntityEquals(AutomationData.DataEntity de1,AutomationData.DataEntity de2){
     if(de1==null && de2==null){
       return true;
     }
     if((de1==null && de2!=null) || (de1!=null && de2==null)){
       return false;
     }
      // Enum constants are singletons, so == compares the tags directly; two null tags still give
      // false here.
      if(de1.getAutomationTag()==de2.getAutomationTag() && de1.getAutomationTag()!=null){                                                      
          switch(de1.getAutomationTag()){
             case OMS_REGISTER:
                if(de1.getKey().equals(de2.getKey()) && de1.getData().equals(de2.getData()) && isStripeEquals(de1.getStripe(),de2.getStripe())){
                   return true;
                }
                break;
             case OMS_DEREGISTER:
                if(de1.getKey().equals(de2.getKey()) && de1.getData().equals(de2.getData()) && isStripeEquals(de1.getStripe(),de2.getStripe())){
                   return true;
                }
                break;
         }
      }
   return false;
  }
  
  /**
   * Stripes match when both are null, or when name, target home and home type are each equal by
   * String.equals.
   */
  public static boolean isStripeEquals(AutomationData.DataEntity.Stripe stripe1,AutomationData.DataEntity.Stripe stripe2){
      if(stripe1==null && stripe2==null){
         return true;
      }
      if((stripe1==null && stripe2!=null) || (stripe1!=null && stripe2==null) ){
         return false;
      }      
      else if(stripe1.getName().equals(stripe2.getName()) && stripe1.getTargetHome().equals(stripe2.getTargetHome()) && stripe1.getHomeType().equals(stripe2.getHomeType())){
         return true;
      }    
      return false;
  }
}
