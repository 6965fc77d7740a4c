/*
 * Gives callers a per-file handle over the static store in SharedPreferenceCenter: each instance
 * only remembers an XML file name and passes it along on every call. set and remove change values
 * in memory only, and they reach disk through commit or the AndCommit methods.
 */
package gyw.sp;

/**
 * 支持多文件、多配置key value存储，用xml文件存储，存储在app目录下configuration目录中，
 * 把xml反序列化成HashMap放到内存里，以文件：key：value形式，一一对应存储，value用gson转成json字符串。
 * set和remove只改内存，调用commit时才写磁盘。
 */
public class SharedPreference {
    private String xmlFileName = null;

    /**
     * A null name selects config.xml, and any other name gets .xml appended, so the name "config"
     * and null reach the same file.
     */
    public SharedPreference(String xmlFileName) {
        if (xmlFileName == null) {
            this.xmlFileName = "config.xml";
        }else {
            this.xmlFileName = xmlFileName + ".xml";
        }
    }

    public static SharedPreference getDefaultSharedPreference() {
        return new SharedPreference(null);
    }

    public static SharedPreference getSharedPreference(String xmlFileName){
        return new SharedPreference(xmlFileName);
    }

    public void set(String key, Object value){
        SharedPreferenceCenter.set(xmlFileName,key,value);
    }

    public boolean commit(){
        return SharedPreferenceCenter.commit(xmlFileName);
    }

    public boolean setAndCommit(String key, Object value){
        return SharedPreferenceCenter.setAndCommit(xmlFileName,key,value);
    }

    private void remove(String key){
        SharedPreferenceCenter.remove(xmlFileName,key);
    }

    public boolean removeAndCommit(String key){
        return SharedPreferenceCenter.removeAndCommit(xmlFileName,key);
    }

    public String get(String key) {
        return SharedPreferenceCenter.get(xmlFileName, key);
    }

    /**
     * Reads return the stored Gson JSON text, so after this commit lily prints 101 and jack prints
     * null.
     */
    public static void main(String[]args){
        final SharedPreference sp = SharedPreference.getDefaultSharedPreference();
        System.out.println(sp.get("lily"));
        sp.set("lily",100);
        sp.set("lily",101);
        sp.set("lucy",105);
        sp.set("jack",107);
        sp.remove("jack");
        sp.commit();
        System.out.println(sp.get("lily"));
        System.out.println(sp.get("jack"));
    }
}
