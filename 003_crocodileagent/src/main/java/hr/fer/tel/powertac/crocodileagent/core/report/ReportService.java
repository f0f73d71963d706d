package hr.fer.tel.powertac.crocodileagent.core.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * Holds the game's one Excel workbook. Every reporter asks it for its sheets, and at game end the
 * workbook is written to the report file.
 */
@Service
public class ReportService
{
	private static Logger log = Logger.getLogger(ReportService.class);

	public static final String DEFAULT_REPORT_FILE = "crocodile-report.xlsx";

	private Workbook workbook = new XSSFWorkbook();

	private File reportFile = new File(DEFAULT_REPORT_FILE);

	/**
	 * Adds a sheet and returns it. The name is made safe for Excel (at most 31 characters); a name
	 * already taken gets a number, so every call has a sheet of its own.
	 */
	public Sheet createNewSheet(String name)
	{
		String safeName = WorkbookUtil.createSafeSheetName(name);
		String uniqueName = safeName;
		for (int i = 2; workbook.getSheet(uniqueName) != null; i++) {
			String suffix = " " + i;
			uniqueName = safeName.substring(0, Math.min(safeName.length(), 31 - suffix.length())) + suffix;
		}
		return workbook.createSheet(uniqueName);
	}

	public Workbook getWorkbook()
	{
		return workbook;
	}

	public File getReportFile()
	{
		return reportFile;
	}

	public void setReportFile(File reportFile)
	{
		this.reportFile = reportFile;
	}

	/**
	 * Writes the workbook to the report file.
	 */
	public void writeReport() throws IOException
	{
		try (OutputStream out = new FileOutputStream(reportFile)) {
			workbook.write(out);
		}
		log.info("Report written to " + reportFile.getAbsolutePath());
	}
}
