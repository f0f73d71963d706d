/*
 * Collects bootstrap data handed in during the game and, when generateReport runs, writes it into
 * two spreadsheet sheets created through the injected ReportService. The data is per-customer net
 * usage arrays keyed by customer name and weather reports keyed by timeslot. The add methods must
 * run before generateReport, since the sheets are built only from what the maps hold at that
 * moment. The weather sheet is written first, then the customer usage sheet, whose row grid is
 * sized from the usage length of the first customer recorded.
 */
package hr.fer.tel.powertac.crocodileagent.repos;

import hr.fer.tel.powertac.crocodileagent.core.report.ReportService;
import hr.fer.tel.powertac.crocodileagent.interfaces.Reporter;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.powertac.common.WeatherReport;
import org.powertac.common.enumerations.PowerType;
import org.powertac.common.msg.CustomerBootstrapData;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BootstrapManagerRepo implements Reporter {
    private static Logger log = Logger.getLogger(BootstrapManagerRepo.class);

    @Autowired
    private ReportService reportService;

    private HashMap<String, CustomerBootstrapData> bootstrapModelMap = new HashMap<>();
    private Map<Integer, WeatherReport> bootstrapWeatherReport = new HashMap<>();
    private int bootstrapTimeslotCount;

    @Override
    public void generateReport() {

        generateBootstrapWeatherReportSheet();
        generateBootstrapCustomerPowerUsageSheet();

    }

    public void addCustomerPowerUsageData(CustomerBootstrapData cbd){
        // The timeslot count is taken once, from the first customer whose usage array is
        // non-empty, and later customers do not change it; a repeated customer name replaces the
        // earlier entry in the map.
        if (this.bootstrapTimeslotCount == 0) {
            this.bootstrapTimeslotCount = cbd.getNetUsage().length;
        }
        this.bootstrapModelMap.put(cbd.getCustomerName(), cbd);
    }

    /**
     * Returns the live map itself, so changes a caller makes to it show up in the next report.
     */
    public HashMap<String, CustomerBootstrapData> getCustomerBootstrap() {
        return this.bootstrapModelMap;
    }

    public void addWeatherBootstrapData(int timeslot, WeatherReport weatherReport) {
        bootstrapWeatherReport.put(timeslot, weatherReport);
    }

    private  void generateBootstrapCustomerPowerUsageSheet() {
        Sheet customerPowerUsageBootstrapReportSheet = reportService.createNewSheet("customerPowerUsageBootstrapReport");
        //1st row is header
        Row header = customerPowerUsageBootstrapReportSheet.createRow(0);
        header.createCell(0).setCellValue("Timeslot");

        // Pre-creates a grid larger than the data: with 336 timeslots z runs 0 to 403, giving rows
        // 1 to 404, and with 10 customers each row gets cells 0 to 11; column 0 holds z as the
        // timeslot label.
        for(int z = 0; z < (this.bootstrapTimeslotCount*1.2); z++){
            Row row = customerPowerUsageBootstrapReportSheet.createRow(z+1);
            for(int y = 0; y < (this.bootstrapModelMap.size()*1.2); y++){
                row.createCell(y);
                row.getCell(0).setCellValue(z);
            }

        }

        int k = 1;
        // Customers become columns from 1 upward in HashMap iteration order; each usage value is
        // written into a cell pre-created above, so each customer's array must fit within the
        // grid's rows.
        for(Map.Entry<String, CustomerBootstrapData> entry : this.bootstrapModelMap.entrySet()){
            String name = entry.getKey();
            PowerType powerType = entry.getValue().getPowerType();

            header.createCell(k).setCellValue(name + " - " + powerType.toString());

            int bootstrapTimeslotCount = entry.getValue().getNetUsage().length;


            for (int j = 0; j < bootstrapTimeslotCount; j++){
                Row row = customerPowerUsageBootstrapReportSheet.getRow(j+1);

                row.getCell(k).setCellValue(entry.getValue().getNetUsage()[j]);
            }

            k++;
        }

    }



    private void generateBootstrapWeatherReportSheet() {
        Sheet weatherBootstrapReportSheet = reportService.createNewSheet("weatherBootstrapReport");
        //1st row is header
        Row header = weatherBootstrapReportSheet.createRow(0);
        header.createCell(0).setCellValue("Timeslot");
        header.createCell(1).setCellValue("Temperature");
        header.createCell(2).setCellValue("Wind speed");
        header.createCell(3).setCellValue("Wind Direction");
        header.createCell(4).setCellValue("Cloud cover");
        // Copying into a TreeMap orders the rows by ascending timeslot number, whatever order the
        // reports arrived in.
        TreeMap<Integer, WeatherReport> sorted = new TreeMap<>();
        sorted.putAll(bootstrapWeatherReport);

        //Other rows, one weather report per timeslot in timeslot order
        int i = 1;
        for(Map.Entry<Integer, WeatherReport> entry : sorted.entrySet()){
            Row row = weatherBootstrapReportSheet.createRow(i);
            Integer timeslot = entry.getKey();
            row.createCell(0).setCellValue(timeslot);

            row.createCell(1).setCellValue(entry.getValue().getTemperature());
            row.createCell(2).setCellValue(entry.getValue().getWindSpeed());
            row.createCell(3).setCellValue(entry.getValue().getWindDirection());
            row.createCell(4).setCellValue(entry.getValue().getCloudCover());

            i++;

        }
    }
}
