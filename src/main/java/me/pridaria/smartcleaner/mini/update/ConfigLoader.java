/*
 * Maps components to and from an IniFile. readComponents builds ComponentInfo objects from
 * numbered Component sections, and writeConfig records an update request's count and its active
 * items.
 */
package me.pridaria.smartcleaner.mini.update;

import java.io.File;
import java.util.List;

public class ConfigLoader {

	public static boolean readComponents(File file,List<ComponentInfo> components){
		if(file==null) return false;
		
		IniFile iniFile = new IniFile(file);
		
		// Missing or blank keys fall back to the string "0", but any other non-numeric text makes
		// parseInt or parseLong throw NumberFormatException. Sections are read as Component0 up to
		// ComponentCount minus one.
		int count = Integer.parseInt((String) iniFile.get("Setting", "ComponentCount", "0"));
		
		for (int i = 0; i < count; i++) {
			ComponentInfo info = new ComponentInfo();
			info.componentId = Long.parseLong((String) iniFile.get("Component"+i, "ComponentId", "0"));
			info.version = (String) iniFile.get("Component"+i, "Version", "0");
			info.originalSize = Long.parseLong((String) iniFile.get("Component"+i, "OriginalSize", "0"));
			info.originalCheck = (String) iniFile.get("Component"+i, "OriginalCheck", "0");
			info.downloadSize = Long.parseLong((String) iniFile.get("Component"+i, "DownloadSize", "0"));
			info.downloadCheck = (String) iniFile.get("Component"+i, "DownloadCheck", "0");
			info.compressFlag = Long.parseLong((String) iniFile.get("Component"+i, "CompressFlag", "0"));
			info.encryptionFlag = Long.parseLong((String) iniFile.get("Component"+i, "EncryptionFlag", "0"));
			info.webRelativePath = (String) iniFile.get("Component"+i, "WebRelativePath", "0");
			components.add(info);
		}
		
		// The result also counts entries already in the passed list, which is appended to and not
		// cleared.
		return !components.isEmpty();
	}
	
	public static boolean writeConfig(File file,UpdateRequest updateRequest){
		if(file==null) return false;
		
		IniFile iniFile = new IniFile(file);
		iniFile.put("Setting", "ComponentCount", updateRequest.componentCount);
		
		// All 99 slots are scanned, and only items with nonzero status are written, each under the
		// section for its position, e.g. slot 88 becomes Component88, with its index stored as
		// ComponentId.
		for (int i = 0; i < 99; i++) {
			if(i<updateRequest.items.size()
					&& updateRequest.items.get(i).status != 0){
				iniFile.put("Component"+i, "ComponentId", updateRequest.items.get(i).index);
				iniFile.put("Component"+i, "Version", updateRequest.items.get(i).version);
			}
		}
		
		iniFile.save();
		return true;
	}
}
