/*
 * Checks InitServlet's setup against a real MySQL database and a fake Tomcat tree in a temporary
 * folder. setUp reloads the tables through the mysql client and creates the webapp files the
 * servlet edits or moves. start closes the thread's Hibernate session and runs the servlet through
 * proxy config objects. sql and conf read the results back.
 */
package com.welvitor.web.init;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysadmin.dao.hibernate.ProductDAO;

public class InitServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root, webapps, cc;

	@Before
	public void setUp() throws Exception {
		// The script path is relative, so tests must run from the project root; reloading it gives
		// each test fresh tables.
		sql("source src/main/resources/cc.sql");
		root = tmp.getRoot();
		webapps = new File(root, "tomcat/webapps");
		cc = new File(webapps, "cc");
		FileUtils.touch(new File(cc, "lib/a.jar"));
		FileUtils.touch(new File(cc, "context.xml"));
		new File(cc, "META-INF").mkdir();
		FileUtils.touch(new File(webapps, "oa/WEB-INF/classes/conf/myoa.properties"));
		for (String app : new String[] {"cc", "tc", "hr"}) {
			FileUtils.touch(new File(webapps, app + "/WEB-INF/classes/conf/stfoa.properties"));
		}
	}

	private static String sql(String query) throws Exception {
		// -N drops column headers, so the trimmed output is only the values, e.g. "0" for a count.
		Process p = new ProcessBuilder("mysql", "-ucc", "-pcc", "-N", "-e", query, "cc").start();
		return IOUtils.toString(p.getInputStream(), "UTF-8").trim();
	}

	private void start() {
		// Closes the thread's session so the servlet opens a fresh one that sees the mysql
		// client's changes.
		new ProductDAO().getSession().close();
		// Every ServletContext call answers with the cc webapp path, and every ServletConfig call
		// below with this context.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServletContext.class}, (p, m, a) -> cc.getPath());
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServletConfig.class}, (p, m, a) -> context);
		new InitServlet().init(config);
	}

	private String conf(String app, String file, String key) throws Exception {
		Properties props = new Properties();
		props.load(new FileInputStream(new File(webapps, app + "/WEB-INF/classes/conf/" + file)));
		return props.getProperty(key);
	}

	@Test
	public void firstStartInitialisesTheInstall() throws Exception {
		start();
		assertEquals("0", sql("select count(*) from Product where setupTime is null or updateTime is null"));
		// Throws, failing the test, unless the serial is a valid UUID.
		UUID.fromString(sql("select serialNo from Product"));
		String url = "http://" + InetAddress.getLocalHost().getHostAddress() + ":8080/";
		// Expects the started systems' URLs in id order, comma-joined by group_concat.
		assertEquals(url + "oa," + url + "tc," + url + "cpm," + url + "hr," + url + "help," + url + "cc",
				sql("select group_concat(systemUrl order by id) from System where startDate is not null"));
		String upload = root.getPath() + File.separator + "upload" + File.separator;
		assertEquals(upload + "oa" + File.separator + "message" + File.separator, conf("oa", "myoa.properties", "MESSAGE_DIR"));
		assertEquals(upload + "cc" + File.separator + "update" + File.separator, conf("cc", "stfoa.properties", "UPDATE_DIR"));
		assertEquals(webapps.getPath() + File.separator + "help", conf("cc", "stfoa.properties", "HELP_DIR"));
		assertEquals(upload + "tc" + File.separator + "courseware" + File.separator, conf("tc", "stfoa.properties", "UPLOAD_COURSE_SWF_DIR"));
		assertEquals(upload + "hr" + File.separator + "resume" + File.separator, conf("hr", "stfoa.properties", "RESUME_DIR"));
		// lib/a.jar must have moved to WEB-INF/lib, and context.xml into META-INF.
		assertTrue(new File(cc, "WEB-INF/lib/a.jar").exists());
		assertFalse(new File(cc, "lib").exists());
		assertTrue(new File(cc, "META-INF/context.xml").exists());
	}

	@Test
	public void laterStartKeepsTheSetupAndFillsABlankSerial() throws Exception {
		sql("update Product set setupTime = '2020-01-01', serialNo = 'S1'");
		start();
		assertEquals("2020-01-01 00:00:00 S1", sql("select concat_ws(' ', setupTime, serialNo) from Product"));
		assertEquals("0", sql("select count(*) from System where startDate is not null"));
		// A blank serial must be replaced by a UUID on the next start.
		sql("update Product set serialNo = ''");
		start();
		UUID.fromString(sql("select serialNo from Product"));
	}

	@Test
	public void missingConfigFileFailsTheSetupWithoutStoppingTheJvm() throws Exception {
		new File(webapps, "hr/WEB-INF/classes/conf/stfoa.properties").delete();
		// initConf takes the root with a trailing separator and reports the missing hr file as
		// false.
		assertFalse(InitServlet.initConf(root.getPath() + File.separator));
		start();
		// "1 0": the Product row keeps a null setup time and serial, no system is started, and the
		// JVM is still running here.
		assertEquals("1 0", sql("select concat_ws(' ', count(*), (select count(*) from System where startDate is not null)) from Product where setupTime is null and serialNo is null"));
	}

	@Test
	public void missingMetaInfStopsTheSetup() throws Exception {
		FileUtils.deleteDirectory(new File(cc, "META-INF"));
		start();
		// Without META-INF the Product row stays unset.
		assertEquals("1", sql("select count(*) from Product where setupTime is null and serialNo is null"));
	}
}
