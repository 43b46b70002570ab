/*
 * Parses address-lookup XML strings with a pull parser and writes the results into static
 * collections on ProfileFragment. fetchXML clears list_address and address_moniker_map, then
 * parseXMLAndStoreIt collects PartialAddress texts and maps each to a Moniker; when Total is zero
 * or less, both collections are replaced by a single "Error" entry holding the Picklist text.
 * fetchXML1 clears address_details_map, then parseXMLAndStoreIt1 stores Label-to-Line pairs and
 * joins lines with empty labels into one "address" entry. parsingComplete starts true and becomes
 * false when a parse loop ends without an exception.
 */
package com.solsavo.gc.ui.adapters;

import com.solsavo.gc.ui.fragments.ProfileFragment;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParserhelper {

	 XmlPullParserFactory xmlFactoryObj;
	 /**
	  * Volatile, so a write from the parsing thread is seen by any other thread that reads the
	  * flag.
	  */
	 public volatile boolean parsingComplete = true;
	    /**
	     * addressline collects "$"-prefixed unlabeled lines and keeps them across fetchXML1 calls
	     * on the same instance.
	     */
	    String moniker,addressline="";

	    String partial_address;
	    String val_label;
	    String val_line;

	    XmlPullParser xmlpp;
		
		
		String vai_add_label = "";
		
		
	 
	  /**
	   * Static, so the last Picklist text is shared by every instance.
	   */
	  static String cancelledSearchmessage="";

	   
	    /**
	     * Results are cleared first so a failed parse leaves empty collections.
	     */
	    public void fetchXML(String xmlText){
	    	
	   	   ProfileFragment.list_address.clear();
		   ProfileFragment.address_moniker_map.clear();
	   	   
			try {
				xmlFactoryObj = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
	        try
	        {
	        	// With namespace processing off, getName returns the raw tag name, including any
	        	// prefix.
	        	xmlpp = xmlFactoryObj.newPullParser();
	        	
	        	xmlpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        	xmlpp.setInput(new StringReader(xmlText));
	        		        	
	        	parseXMLAndStoreIt(xmlpp);
	            
	        }catch (XmlPullParserException e) 
	        {
	            e.printStackTrace();
	        } 
	    }
	    
	    public void parseXMLAndStoreIt(XmlPullParser xmlpp) {
	        int event;
	        String text=null;
	        boolean isEmptyTag=false;
	        
	   
	        // Defaults to "0", so a document without a Total element ends as an error result.
	        String TotAddress="0";

	        try {
	            // Find the first tag
	        	   event= xmlpp.getEventType();
	        	   
			       while (event != XmlPullParser.END_DOCUMENT)
			       { 
			          // getName is null for TEXT events; only END_TAG reads name, and there it is
			          // set.
			          String name = xmlpp.getName();
			          switch(event){
	                case XmlPullParser.START_TAG:
	                	// Records whether the tag was written as self-closing; its END_TAG comes
	                	// right after it, so the flag is still current when that END_TAG is
	                	// handled.
	                	isEmptyTag = xmlpp.isEmptyElementTag();
	                	
	                 	break;
	                case XmlPullParser.TEXT:
	                    text = xmlpp.getText();
	                    break;
	                
	                case XmlPullParser.END_TAG:

	                    // Text is remembered from the last TEXT event, so an element with no text
	                    // inherits the previous element's text; empty PartialAddress tags are
	                    // skipped for that reason, and leave no address for their moniker.
	                    if(name.equals("Moniker")){
	                        moniker = text;
	                    }
	                    else if(name.equals("PartialAddress")){
	                    	
	                    	if(!isEmptyTag) {
	                    		
	                        	// e.g. <PartialAddress>1 Main St</PartialAddress> adds "1 Main St"
	                        	// to list_address.
	                        	partial_address = text;
	                        	ProfileFragment.list_address.add(partial_address);
	                        }
	                    	else
	                    		partial_address = null;
	                        
	                    }else if(name.equals("Picklist")){
	                    	cancelledSearchmessage = text;
	                   	}
	                    else if(name.equals("Total")) {
	                  	     TotAddress = text;
	                   	}
	                    break;
	                    
	                }
	                // Runs after every event, not only at end tags, so each address ends up mapped
	                // to the last Moniker closed before the next PartialAddress closes; e.g.
	                // PartialAddress A1 followed by Moniker M1 leaves A1 mapped to M1.
	                ProfileFragment.address_moniker_map.put(partial_address, moniker);
	                event = xmlpp.next(); //move to next element
	            }
	            
	            // A non-numeric Total makes parseInt throw; the catch below then leaves
	            // parsingComplete true.
	            if(Integer.parseInt(TotAddress) <= 0)
	   		   {
	   			   ProfileFragment.list_address.clear();
	   			   ProfileFragment.address_moniker_map.clear();
	   			   ProfileFragment.address_moniker_map.put("Error", cancelledSearchmessage);
	   		   }
	            
	            // Finished with the parsing
	            parsingComplete = false;
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	    }
	    
	    public void fetchXML1(String xmlText){
	    	
	    	  ProfileFragment.address_details_map.clear();
			try {
				xmlFactoryObj = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
	        try
	        {
	        	xmlpp = xmlFactoryObj.newPullParser();
	        	
	        	xmlpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        	xmlpp.setInput(new StringReader(xmlText));
	        		        	
	        	parseXMLAndStoreIt1(xmlpp);
	            
	        }catch (XmlPullParserException e) 
	        {
	            e.printStackTrace();
	        } 
	    }
	    
	    /**
	     * The same END_TAG walk as parseXMLAndStoreIt; here a pair is stored when the second of an
	     * adjacent Label and Line closes.
	     */
	    public void parseXMLAndStoreIt1(XmlPullParser xmlpp) {
	        int event;
	        String text=null;
	        val_label="";
	        val_line="";
	        boolean isEmptyTag = false;
	        
	        StringBuilder addLabel =new StringBuilder();
	       

	        try {
	            // Find the first tag
	        	   event= xmlpp.getEventType();
	        	   
			       while (event != XmlPullParser.END_DOCUMENT)
			       { 
			          String name = xmlpp.getName();
			          switch(event){
	                case XmlPullParser.START_TAG:
	                	isEmptyTag = xmlpp.isEmptyElementTag();
	                 	break;
	                case XmlPullParser.TEXT:
	                    text = xmlpp.getText();
	                    break;
	                
	                case XmlPullParser.END_TAG:

	                    
	                    // Label and Line are set at separate end tags, and any other end tag
	                    // resets both, so a pair only forms when the two are adjacent siblings.
	                    if(name.equals("Line")) {
	                        
	                    	if(!isEmptyTag) {
	                        	val_line = text;
	                        }
	                    	else
	                    		val_line = "";
	                    }
	                    else if(name.equals("Label")) {
	                    	
	                    	if(!isEmptyTag) {
	                        	val_label = text;
	                        }
	                    	else
	                    		val_label = "empty_address_label";
	                   	}
	                    else {
	                    	val_label = "";
	                   	 	val_line = "";
	                   	}
	                   	
	                    // e.g. <Label/><Line>x</Line> appends "$x" to addressline and stores it
	                    // under "address", while <Label>Town</Label><Line>High St</Line> stores
	                    // "Town" mapped to "High St".
	                    if(val_label.equals("empty_address_label")) {
	                    	if(!val_line.equals("")) {
	                    		addressline += "$"+val_line;
	                    		
	                    	}
	                    	ProfileFragment.address_details_map.put("address", addressline);
	                    	 	
	                    }else if(!val_line.equals("") && !val_label.equals("empty_address_label") && !val_label.equals("")) {
	                    	
	                    	ProfileFragment.address_details_map.put(val_label, val_line);
	                    }
	                    break;
	                    
	                }
	                // Advances to the next parse event; END_DOCUMENT ends the loop.
	                event = xmlpp.next(); //move to next element
	            }
	           
	            // Finished with the parsing
	            parsingComplete = false;
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	    }
}
