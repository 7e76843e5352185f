/*
 * Plain holder for one conversion row, with package name, uid and type, read and written by
 * AdCacheStore.
 */
package hybrid.database;

public class ConversionBean {

	public ConversionBean(){
		
	}
	
	public ConversionBean(String packageName,String uid,String type){
		this.packageName=packageName;
		this.uid=uid;
		this.type=type;
	}
	
	public String packageName;
	public String uid;
	public String type;
}
