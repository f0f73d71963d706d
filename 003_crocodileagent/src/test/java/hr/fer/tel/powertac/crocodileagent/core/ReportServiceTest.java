/*
 * Checks that ReportService keeps every sheet it hands out, repeated names included, and writes
 * all of them to the file given by setReportFile. Four sheets are made and cells are set on two.
 * The workbook is written to a temporary file and read back with Apache POI to compare the sheet
 * count, names and cell values.
 */
package hr.fer.tel.powertac.crocodileagent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportServiceTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the report file
     * never outlives the run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everySheetIsKeptAndWritten() throws Exception {
        ReportService reports = new ReportService();
        Sheet first = reports.createNewSheet("Bidding&clearing (ErevRoth)");
        // A repeated name is expected to get the suffix " 2" rather than replace or reject the
        // first sheet.
        Sheet second = reports.createNewSheet("Bidding&clearing (ErevRoth)");
        // This name has 33 characters, over Excel's 31-character limit, so it is cut to 31. Its
        // repeat is cut to 29 to leave room for " 2", again 31 in all.
        Sheet longName = reports.createNewSheet("customerPowerUsageBootstrapReport");
        Sheet longAgain = reports.createNewSheet("customerPowerUsageBootstrapReport");
        assertNotSame(first, second);
        first.createRow(0).createCell(0).setCellValue("Timeslot");
        second.createRow(1).createCell(2).setCellValue(42.5);

        File file = folder.newFile("report.xlsx");
        reports.setReportFile(file);
        reports.writeReport();
        try (Workbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
            assertEquals(4, workbook.getNumberOfSheets());
            assertEquals("Bidding&clearing (ErevRoth)", workbook.getSheetName(0));
            assertEquals("Bidding&clearing (ErevRoth) 2", workbook.getSheetName(1));
            assertEquals("customerPowerUsageBootstrapRepo", longName.getSheetName());
            assertEquals("customerPowerUsageBootstrapRe 2", longAgain.getSheetName());
            assertEquals("Timeslot", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertEquals(42.5, workbook.getSheetAt(1).getRow(1).getCell(2).getNumericCellValue(), 0.0);
        }
    }
}
