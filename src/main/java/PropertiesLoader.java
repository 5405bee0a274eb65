import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

public class PropertiesLoader {

	/**
	 * Loads the localized screen texts for the given UI name
	 * 
	 * @param uiName prefix of the properties resource
	 * @return map of keys to texts, empty if the resource could not be read
	 * @throws FileNotFoundException
	 */
	public static Map getScreenElements(String uiName) throws FileNotFoundException {
		Map map = new HashMap();
		InputStream screenResource = null;
		try {
			String resourceName = uiName + "_" + PatchInstaller.sLocale + ".properties";
			System.out.println("File Name: " + resourceName);
			try {
				screenResource = ClassLoader.getSystemClassLoader().getResourceAsStream(resourceName);
				Properties properties = new Properties();
				try (InputStream stream = screenResource) {
					properties.load(stream);
				}
				Enumeration enumeration = properties.keys();

				String item = enumeration.nextElement().toString();

				map.put(item, properties.get(item));

				while (enumeration.hasMoreElements()) {

					item = enumeration.nextElement().toString();

					map.put(item, properties.get(item));
				}
			} catch (Exception e) {

			}

		} catch (MissingResourceException me) {
			throw new FileNotFoundException("MMI_9001");

		}
		return map;
	}

}
