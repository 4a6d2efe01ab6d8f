/*
 * Prepares a web application on its first start inside a servlet container. At init it moves a
 * bundled lib folder and context.xml from the application root into WEB-INF/lib and META-INF. If
 * the product record has no setup time, it stamps the product and six system records with the
 * start time and rewrites their URLs with this host's address. It then rewrites upload and
 * courseware paths in four sibling applications' properties files through initConf, and the
 * database changes commit only if initConf succeeds. Last, a missing product serial number is
 * filled with a random UUID.
 */
package com.welvitor.web.init;

import com.sysadmin.dao.hibernate.ProductDAO;
import com.sysadmin.dao.hibernate.SystemDAO;
import com.sysadmin.domain.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class InitServlet  extends HttpServlet {
	
	private static final long serialVersionUID = -5344004062262411840L;
	
	/**
	 * Every exception is caught and only printed, so a failed step never stops the servlet from
	 * loading; the steps left undone are tried again on the next start.
	 */
	public final void init(ServletConfig config) {
		try {
			Date now = new Date();
			ProductDAO productdao = new ProductDAO();
			Product product = productdao.findById(1);
			File ccdir = new File(config.getServletContext().getRealPath("/"));
			File context = new File(ccdir.getAbsolutePath()+File.separator+"context.xml");
			File ccjar = new File(ccdir.getAbsolutePath()+File.separator+"lib");
			System.out.println(context.getAbsolutePath());
			System.out.println(ccjar.getAbsolutePath());
			if(ccjar.exists()){
				// The folder is deleted once its contents are copied, so later starts find no lib
				// folder and skip this step.
				FileUtils.copyDirectory(ccjar, new File(ccdir.getAbsolutePath()+File.separator+"WEB-INF"+File.separator+"lib"));
				FileUtils.deleteDirectory(ccjar);
			}
			if(context.exists()){
				// With createDestDir false, META-INF must already exist, and Commons IO refuses to
				// overwrite an existing context.xml there; either case throws and skips all the
				// database setup below.
				FileUtils.moveFileToDirectory(context, new File(ccdir.getAbsolutePath()+File.separator+"META-INF"), false);
			}
			// A null setup time marks a first run; once the commit below stores it, later starts
			// skip this whole block.
			if(product.getSetupTime()==null) {
				Session session = productdao.getSession();
				Transaction tx = session.beginTransaction();
				product.setSetupTime(now);
				product.setUpdateTime(now);
				session.save(product);
				SystemDAO sysdao = new SystemDAO();
				String ip = InetAddress.getLocalHost().getHostAddress();
				// System records 1, 2, 3, 4, 7 and 1000 are all saved in the same session and
				// transaction as the product, so they commit or roll back together.
				com.sysadmin.domain.System sysoa = sysdao.findById(1);
				sysoa.setStartDate(now);
				sysoa.setSystemUrl(sysoa.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(sysoa);
				com.sysadmin.domain.System systc = sysdao.findById(2);
				systc.setStartDate(now);
				systc.setSystemUrl(systc.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(systc);
				com.sysadmin.domain.System syscpm = sysdao.findById(3);
				syscpm.setStartDate(now);
				syscpm.setSystemUrl(syscpm.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syscpm);			
				com.sysadmin.domain.System syshr = sysdao.findById(4);
				syshr.setStartDate(now);
				syshr.setSystemUrl(syshr.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syshr);
				com.sysadmin.domain.System syshelp = sysdao.findById(7);
				syshelp.setStartDate(now);
				syshelp.setSystemUrl(syshelp.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syshelp);
				com.sysadmin.domain.System syscc = sysdao.findById(1000);
				syscc.setStartDate(now);
				syscc.setSystemUrl(syscc.getSystemUrl().replaceAll("127.0.0.1", ip));
				session.save(syscc);
				// The install root is three levels above the application folder: a real path of
				// /opt/x/tomcat/webapps/cc gives /opt/x/ as the base, which matches the
				// tomcat/webapps prefix initConf builds.
				if(initConf(ccdir.getParentFile().getParentFile().getParentFile().getAbsolutePath()+File.separator)) {
					tx.commit();
					System.out.println(product.getCurentVersion()+"初始化成功！");
				}else{
					System.out.println(product.getCurentVersion()+"初始化失败！");
					// The transaction is rolled back and the session closed, so the next start repeats
					// the setup. Configuration files written before the failure keep their new contents.
					tx.rollback();
					session.close();
					return;
				}
			}
			// This also runs on starts after setup has already been done, but not after a failed
			// setup, which returns earlier.
			if("".equals(product.getSerialNo())||product.getSerialNo()==null){
				product.setSerialNo(UUID.randomUUID().toString());
				productdao.save(product);
			}
		}catch(Exception e) {
			System.out.println("协同管理系统初始化失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 系统目录初始化
	 * @param basepath 安装根目录，以路径分隔符结尾
	 * @return 所有配置文件写入成功时返回true
	 */
	public static boolean initConf(String basepath) {
		// The four files are handled in turn (oa, cc, tc, hr); each is loaded in full, changed and
		// rewritten, and the first exception stops the rest and returns false.
		try {
			// Each directory path ends with a separator, except HELP_DIR below.
			String path_upload_oa=basepath+"upload"+File.separator+"oa"+File.separator;
			String path_upload_hr=basepath+"upload"+File.separator+"hr"+File.separator;
			String path_upload_tc=basepath+"upload"+File.separator+"tc"+File.separator;
			String path_upload_cc=basepath+"upload"+File.separator+"cc"+File.separator;
			String path_webapps=basepath+"tomcat"+File.separator+"webapps"+File.separator;
			//目录
			String MESSAGE_DIR = path_upload_oa + "message" + File.separator;//消息目录
			String ATTACH_DIR = path_upload_oa + "attachment" + File.separator;//附件目录
			String SPACE_DIR = path_upload_oa + "space" + File.separator;//个人/集团网盘
			String MESSAGE_PICTURE_DIR = path_upload_oa + "messagepicture" + File.separator;//消息图片目录
			String DIARY_DIR = path_upload_oa + "diary" + File.separator;//日记目录
			
			String RESUME_DIR = path_upload_hr + "resume" + File.separator;//人力简历目录
			String TEMPLATE_DIR = path_upload_hr + "template" + File.separator;//人力资源模板目录
			String UPLOAD_TEMP_DIR_HR = path_upload_hr + "temp" + File.separator;//临时目录
			String UPLOAD_PICTRUE_DIR = path_upload_hr + "pictrue" + File.separator;//照片目录
			
			String HELP_DIR = path_webapps+"help";//帮助文档
			// FLV courseware goes under the deployed tc application, while SWF courseware goes
			// under the upload tree.
			String UPLOAD_COURSE_FLV_DIR = path_webapps + "tc" + File.separator + "courseware" + File.separator;//flv课件保存目录
			String UPLOAD_TEMP_DIR_OA = path_upload_oa + "temp" + File.separator;//集团临时目录
			String MESSAGE_BACKUP_DIR = path_upload_oa + "messagebackup" + File.separator;//消息备份目录
			String ATTACH_BACKUP_DIR = path_upload_oa + "attachmentbackup" + File.separator;//附件备份目录

			String UPLOAD_COURSE_SWF_DIR = path_upload_tc + "courseware" + File.separator;//swf课件保存目录
			
			String UPDATE_DIR = path_upload_cc + "update"+ File.separator;//产品升级文件目录
			//OA配置文件myoa.properties
			String oafile = path_webapps+"oa"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"myoa.properties";
			InputStream oaStream = new FileInputStream(oafile);
			Properties oaProps = new Properties();
			oaProps.load(oaStream);
			//此处写入配置文件的内容			
			oaProps.setProperty("MESSAGE_DIR", MESSAGE_DIR);
			oaProps.setProperty("ATTACH_DIR", ATTACH_DIR);
			oaProps.setProperty("DIARY_DIR", DIARY_DIR);
			oaProps.setProperty("SPACE_DIR", SPACE_DIR);
			oaProps.setProperty("MESSAGE_PICTURE_DIR", MESSAGE_PICTURE_DIR);			
			// The input is closed before the same file is opened for output, because opening a
			// FileOutputStream empties the file; the loaded Properties keep every existing key,
			// and only the keys set above change.
			oaStream.close();
			// Properties.store writes the whole file again with a comment line and a date line and
			// escapes special characters, so the file's earlier comments and layout are lost.
			try (OutputStream oaOut = new FileOutputStream(oafile)) { oaProps.store(oaOut, ""); }
			//cc配置文件stfoa.properties
			String ccfile = path_webapps+"cc"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"stfoa.properties";
			InputStream ccStream = new FileInputStream(ccfile);
			Properties ccProps = new Properties();
			ccProps.load(ccStream);
			//此处写入配置文件的内容
			ccProps.setProperty("MESSAGE_PICTURE_DIR", MESSAGE_PICTURE_DIR);
			ccProps.setProperty("MESSAGE_DIR", MESSAGE_DIR);		
			ccProps.setProperty("MESSAGE_BACKUP_DIR", MESSAGE_BACKUP_DIR);		
			ccProps.setProperty("ATTACH_DIR", ATTACH_DIR);	
			ccProps.setProperty("ATTACH_BACKUP_DIR", ATTACH_BACKUP_DIR);		
			ccProps.setProperty("SPACE_DIR", SPACE_DIR);	
			// The cc file gets the oa temp directory under UPLOAD_TEMP_DIR, while the hr file gets
			// its own hr temp directory under the same key.
			ccProps.setProperty("UPLOAD_TEMP_DIR", UPLOAD_TEMP_DIR_OA);
			
			ccProps.setProperty("HELP_DIR", HELP_DIR);
			ccProps.setProperty("UPLOAD_COURSE_FLV_DIR", UPLOAD_COURSE_FLV_DIR);
			ccProps.setProperty("UPLOAD_COURSE_SWF_DIR", UPLOAD_COURSE_SWF_DIR);
			ccProps.setProperty("UPDATE_DIR", UPDATE_DIR);
			ccStream.close();
			try (OutputStream ccOut = new FileOutputStream(ccfile)) { ccProps.store(ccOut, ""); }
			//tc配置文件stfoa.properties
			String tcfile = path_webapps+"tc"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"stfoa.properties";
			InputStream tcStream = new FileInputStream(tcfile);
			Properties tcProps = new Properties();
			tcProps.load(tcStream);
			//此处写入配置文件的内容
			tcProps.setProperty("UPLOAD_COURSE_SWF_DIR", UPLOAD_COURSE_SWF_DIR);
			tcStream.close();
			try (OutputStream tcOut = new FileOutputStream(tcfile)) { tcProps.store(tcOut, ""); }
			//hr配置文件stfoa.properties
			String hrfile = path_webapps+"hr"+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"conf"+File.separator+"stfoa.properties";
			InputStream hrStream = new FileInputStream(hrfile);
			Properties hrProps = new Properties();
			hrProps.load(hrStream);
			//此处写入配置文件的内容
			hrProps.setProperty("RESUME_DIR", RESUME_DIR);
			hrProps.setProperty("TEMPLATE_DIR", TEMPLATE_DIR);
			hrProps.setProperty("UPLOAD_TEMP_DIR", UPLOAD_TEMP_DIR_HR);
			hrProps.setProperty("UPLOAD_PICTRUE_DIR", UPLOAD_PICTRUE_DIR);
			hrStream.close();
			try (OutputStream hrOut = new FileOutputStream(hrfile)) { hrProps.store(hrOut, ""); }
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
