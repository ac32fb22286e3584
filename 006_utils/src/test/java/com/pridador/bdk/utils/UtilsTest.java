/*
 * Exercises ConfigLoader, DESUtils, SqlEncrypt, DateHelper, FileUtils and PageRequest through
 * their static methods, with a TemporaryFolder for real files.
 */
package com.pridador.bdk.utils;

import com.pridador.bdk.utils.definitions.Encoding;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class UtilsTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configLoaderReadsFileThenClasspathAndFailsOnUnknownName() throws Exception {
        File file = folder.newFile("app.properties");
        Files.write(file.toPath(), "source=file\n".getBytes("UTF-8"));
        assertEquals("file", ConfigLoader.loadProperties(file.getPath()).getProperty("source"));
        // The name does not exist as a file, so the lookup falls back to the classpath resource of
        // that name.
        assertEquals("classpath", ConfigLoader.loadProperties("loader-test.properties").getProperty("source"));
        try {
            ConfigLoader.loadProperties("missing.properties");
            fail();
        } catch (Exception e) {
            // The exact message includes the name that was asked for.
            assertEquals("load properties failed. name=missing.properties", e.getMessage());
        }
    }

    @Test
    public void desRoundTripAndPlainTextHandedBack() {
        String cipher = DESUtils.encryptDES("密码 secret", "12345678abc");
        assertNotEquals("密码 secret", cipher);
        // Decrypting with a key that differs only after the eighth character still restores the
        // text, so only the first eight key characters count.
        assertEquals("密码 secret", DESUtils.decryptDES(cipher, "12345678xyz"));
        // Input that is not a cipher comes back unchanged instead of throwing.
        assertEquals("not a cipher", DESUtils.decryptDES("not a cipher", "12345678"));
    }

    @Test
    public void sqlEncryptHidesPasswordInConnectionString() {
        String plain = "Server=db;User Id=app;Password=s3cret;Database=orders;";
        String encrypted = SqlEncrypt.encryptConnectionString(plain);
        assertFalse(encrypted.contains("s3cret"));
        // Only the password value changes; the text before it stays as it was.
        assertTrue(encrypted.startsWith("Server=db;User Id=app;Password="));
        assertEquals(plain, SqlEncrypt.decryptConnectionString(encrypted));
        String two = "Server=db;Password=a;Database=orders;Pwd=bb;";
        // Both "Password=" and "Pwd=" values round-trip within one string.
        assertEquals(two, SqlEncrypt.decryptConnectionString(SqlEncrypt.encryptConnectionString(two)));
    }

    @Test
    public void dateHelperCreatesFormatsAndSplits() {
        TimeZone zone = TimeZone.getDefault();
        // Pins the default zone so the formatted strings don't depend on the machine. The finally
        // restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            dateHelperCreatesFormatsAndSplitsInOneZone();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void dateHelperCreatesFormatsAndSplitsInOneZone() {
        // Months are 1-based here: (2020, 2, 29) is the leap day, 29 February.
        Date date = DateHelper.create(2020, 2, 29, 13, 5, 9);
        assertEquals("2020-02-29 13:05:09", DateHelper.format(date, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(date, DateHelper.create("2020", "2", "29", "13", "5", "9"));
        assertEquals(date, DateHelper.create("2020-02-29 13:05:09", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2020-02-29", DateHelper.format(date));
        assertEquals("2020-02-29", DateHelper.format(DateHelper.create("2020-02-29")));
        // Hour and minute are replaced and the seconds become 00.
        Date morning = DateHelper.setHourMinSecond(date, 8, 30);
        assertEquals("2020-02-29 08:30:00", DateHelper.format(morning, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(2020, DateHelper.getYear(date));
        assertEquals(2, DateHelper.getMonth(date));
        assertEquals(29, DateHelper.getDate(date));

        // Null and blank inputs give null or "", except getYear, which throws
        // NullPointerException.
        assertNull(DateHelper.setHourMinSecond(null, 1));
        assertEquals("", DateHelper.format(null));
        assertNull(DateHelper.create(" "));
        try {
            DateHelper.getYear(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void fileUtilsWritesAppendsAndReadsInGbk() throws Exception {
        String path = new File(folder.getRoot(), "gbk.txt").getPath();
        // Writing to a file that does not exist yet, with append on, creates it.
        FileUtils.writeFile(path + ".new", "新文件", true, Encoding.GBK);
        assertEquals("新文件", FileUtils.readFile(path + ".new", Encoding.GBK));
        FileUtils.writeFile(path, "第一行", Encoding.GBK);
        FileUtils.writeFile(path, "第二行", true, Encoding.GBK);
        // Every write ends with the platform line separator, so appending two lines gives two
        // separators in GBK bytes.
        byte[] expected = ("第一行" + System.lineSeparator() + "第二行" + System.lineSeparator())
                .getBytes(Charset.forName("GBK"));
        assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
        // readFile joins the lines with "; ".
        assertEquals("第一行; 第二行", FileUtils.readFile(path, Encoding.GBK));
    }

    @Test
    public void pageRequestMovesBetweenPages() {
        // next adds 1 to the page and keeps size 20; previous and first both lead to page 1.
        PageRequest second = PageRequest.of(2, 20);
        PageRequest third = (PageRequest) second.next();
        assertEquals(3, third.getPageNumber());
        assertEquals(20, third.getPageSize());
        assertEquals(1, ((PageRequest) second.previous()).getPageNumber());
        assertEquals(1, ((PageRequest) third.first()).getPageNumber());

        PageRequest first = PageRequest.of(1, 20);
        assertFalse(first.hasPrevious());
        // previous on page 1 returns the same instance, not a copy.
        assertSame(first, first.previous());
    }
}
