/*
 * Moves tabular data, held as lists of column-name-to-value maps, between CSV text, Excel
 * workbooks and HTTP responses. Reading starts at excelToMap, which opens an .xls or .xlsx file by
 * its extension and runs getList on each sheet. getList turns cells into values through
 * getCellValue and JrsfConvertUtils, and can rename and type columns from a view model's export
 * annotations. Writing starts at mapToWorkbook, which splits oversize lists into numbered sheets
 * and fills them through setCellValue; mapToExcelFile saves the workbook under a fresh temp
 * folder, and mapToExcel returns it as base64 and deletes that folder. The static settings
 * exportDateFormat, charset and excelSheetSize are shared by every caller.
 */
package com.solvono.common.tools;

import com.solvono.common.annotation.AnnotationUtils;
import com.solvono.common.annotation.EvFieldAnnotation;
import com.solvono.common.viewmodel.FileViewModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class EvImport {

	/**
	 * Key names for extra columns; getList uses OutlineLevel as the key under which each row's
	 * outline level is stored.
	 */
	public enum ImportParamColumnName {
		RowIndex, OutlineLevel
	}

	/**
	 * Applies only to workbooks built afterwards, because getDateColumnStyle reads the value each
	 * time mapToWorkbook styles a sheet's Date cells.
	 */
	public static void setExportDateFormat(int exportDateFormat) {
		EvImport.exportDateFormat = exportDateFormat;
	}

	/**
	 * Workbook data-format index given to Date cells on export; it is static, so it is shared by
	 * all callers and threads.
	 */
	private static int exportDateFormat = 22;

	/**
	 * Encoding used by exportCSV when writing; it is static, so setCharset changes it for every
	 * caller.
	 */
	private static Charset charset = Charset.forName("UTF-8");

	/**
	 * Although this is an instance method, it replaces the static charset shared by all callers;
	 * an unknown or null name makes Charset.forName throw, so the charset falls back to UTF-8.
	 */
	public void setCharset(String characters) {
		try {
			charset = Charset.forName(characters);
		} catch (Exception ex) {
			charset = Charset.forName("UTF-8");
		}
	}

	/**
	 * Creates the directory and any missing parents before writing; if they cannot be created,
	 * opening the file fails and the error is only logged.
	 */
	public static void exportCSV(List<Map<String, Object>> list, String directory, String fileName) {
		File dirPath = new File(directory);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		// fileName is placed inside the directory, whether or not directory ends with a separator.
		String file = new File(dirPath, fileName).getPath();
		exportCSV(list, file);
	}

	/**
	 * CSV文件生成方法; 需要注意encoding参数，如果不写，des文件中有些中文字符会乱码
	 * 
	 * @param 数据
	 * @param 目的CSV文件（含路径）
	 */
	public static void exportCSV(List<Map<String, Object>> list, String fileName) {
		// Builds the whole CSV text in memory first and then writes it in one go with the shared
		// charset; any exception is logged and not rethrown.
		try {
			OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(fileName), charset);
			String msg = getCSVFormatData(list).toString();
			output.write(msg);
			output.flush();
			output.close();
		} catch (Exception e) {
			EvLog.error(e);
		}
	}

	/**
	 * Emits a fixed header line, then one line per map with its values in the map's iteration
	 * order, each value followed by a comma. Quotes are doubled and a field containing a comma,
	 * quote, angle bracket or apostrophe is wrapped in quotes. Example: He said "hi" becomes "He
	 * said ""hi""", followed by a comma.
	 */
	public static StringBuilder getCSVFormatData(List<Map<String, Object>> list) {
		StringBuilder sb = new StringBuilder();
		// 表头
		String title = "AAAA," + "VVVVV," + "CCCCC ";
		sb.append(title).append("\n");
		// 数据区
		int count = 0;
		for (Map<String, Object> row : list) {
			count++;
			for (Object dc : row.values()) {
				String field = dc == null ? "" : dc.toString();
				if (field.indexOf('"') >= 0) {
					field = field.replace("\"", "\"\"");
				}
				// replace works on non-overlapping pairs from left to right, so three spaces
				// become two spaces, not one.
				field = field.replace("  ", " ");
				if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('<') >= 0
						|| field.indexOf('>') >= 0 || field.indexOf("'") >= 0) {
					field = '"' + field + '"';
				}
				sb.append(field + ",");
				field = "";
			}
			if (count != list.size())// 防止生成的Excel有空行
				sb.append("\n");
		}
		return sb;
	}

	/**
	 * The first line gives the keys and later lines give the values, split on every comma as plain
	 * text, so quote characters are kept as they are. String.split drops trailing empty fields,
	 * and a line with fewer fields than the header throws; the exception is logged and the rows
	 * read before it are returned. Rows are HashMaps, so column order is lost, and a repeated
	 * header name keeps only its last column.
	 */
	public static List<Map<String, Object>> openCSV(String filePath) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			String strLine = "";
			String[] aryLine = null;
			String[] tableHead = null;
			int columnCount = 0;
			boolean IsFirst = true;
			InputStream fs = new FileInputStream(filePath);
			BufferedReader sr = new BufferedReader(new InputStreamReader(fs));
			while ((strLine = sr.readLine()) != null) {
				if (IsFirst) {
					tableHead = strLine.split(",");
					IsFirst = false;
					columnCount = tableHead.length;
				} else {
					aryLine = strLine.split(",");
					Map<String, Object> row = new HashMap<String, Object>();
					for (int j = 0; j < columnCount; j++) {
						row.put(tableHead[j], aryLine[j]);
					}
					list.add(row);
				}
			}
			sr.close();
			fs.close();
		} catch (Exception ex) {
			EvLog.error(ex);
		}
		return list;
	}

	public enum ExcelType {
		xls, xlsx
	}

	/**
	 * Maximum number of data rows per sheet when writing; mapToWorkbook splits longer lists into
	 * sheets of this size. It is public and static, so a change affects all later exports.
	 */
	public static int excelSheetSize = 60000;

	/**
	 * Defaults: no outline-level column, and the first row holds the headers.
	 */
	public static Map<String, List<Map<String, Object>>> excelToMap(File file) {
		return excelToMap(file, false, true, null);
	}

	public static Map<String, List<Map<String, Object>>> excelToMap(File file, Class<?> jrsfViewModel) {
		return excelToMap(file, false, true, jrsfViewModel);
	}

	/**
	 * Any extension other than xls or xlsx yields an empty map. A sheet whose first row is missing
	 * is left out, and the results are keyed by sheet name in workbook order. Any exception is
	 * logged, and the sheets read so far are returned.
	 */
	public static Map<String, List<Map<String, Object>>> excelToMap(File file, boolean isHaveOutlineLevel,
			boolean isHaveHeader, Class<?> jrsfViewModel) {
		Map<String, List<Map<String, Object>>> map = new LinkedHashMap<String, List<Map<String, Object>>>();
		Workbook workbook = null;
		try {
			String fileType = EvCommonTool.getFileType(file.getName());

			if (ExcelType.xlsx.name().equals(fileType)) {
				workbook = new XSSFWorkbook(OPCPackage.open(file, PackageAccess.READ));
			} else if (ExcelType.xls.name().equals(fileType)) {
				workbook = new HSSFWorkbook(new FileInputStream(file));
			}
			if (workbook == null) {
				return map;
			}
			int count = workbook.getNumberOfSheets();
			for (int i = 0; i < count; i++) {
				Sheet sheet = workbook.getSheetAt(i);
				if (sheet != null) {
					List<Map<String, Object>> list = getList(isHaveOutlineLevel, isHaveHeader, sheet, jrsfViewModel);
					if (list != null) {
						map.put(sheet.getSheetName(), list);
					}
				}
			}
		} catch (Exception ex) {
			EvLog.error(ex);
		} finally {
			// Releases the file; opened read-only, so closing writes nothing back.
			IOUtils.closeQuietly(workbook);
		}
		return map;
	}

	public static List<Map<String, Object>> excelToTable(File file, Class<?> jrsfViewModel) {
		return excelToTable(file, false, true, jrsfViewModel);
	}

	/**
	 * Returns only the first sheet's rows, or null when no sheet was read or the extension was not
	 * recognized.
	 */
	public static List<Map<String, Object>> excelToTable(File file, boolean isHaveOutlineLevel, boolean isHaveHeader,
			Class<?> jrsfViewModel) {
		List<Map<String, Object>> backList = null;
		Map<String, List<Map<String, Object>>> map = excelToMap(file, isHaveOutlineLevel, isHaveHeader, jrsfViewModel);
		if (map != null) {
			Iterator<String> iterator = map.keySet().iterator();
			// The map keeps sheet order, so this is the first sheet read. The result is null when no
			// sheet was read.
			if (iterator.hasNext()) {
				String key = iterator.next();
				backList = map.get(key);
			}
		}
		return backList;
	}

	/**
	 * 读取Excel数据
	 * 
	 * @param isHaveOutlineLevel true-读取行的大纲级别
	 * @param isHaveHeader true-第一行是列名;false-第一行是列数据
	 * @param sheet
	 * @param jrsfViewModel
	 * @return
	 */
	private static List<Map<String, Object>> getList(boolean isHaveOutlineLevel, boolean isHaveHeader, Sheet sheet,
			Class<?> jrsfViewModel) {
		// A null result makes excelToMap leave this sheet out.
		if (sheet == null) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int beginIndex = sheet.getFirstRowNum();
		Row firstRow = sheet.getRow(beginIndex);
		if (firstRow == null) {
			return null;
		}
		Map<String, Class<?>> columnNameMap = new HashMap<String, Class<?>>();
		Map<String, Short> columnIndexMap = new HashMap<String, Short>();

		// Maps each annotated display name back to its field name, so a header cell showing the
		// display name becomes a key named after the field.
		Map<String, String> fieldMap = null;
		if (jrsfViewModel != null) {
			Map<String, EvFieldAnnotation> annotMap = AnnotationUtils.getExportAnnotation(jrsfViewModel);
			if (annotMap != null) {
				fieldMap = new HashMap<>();
				for (String key : annotMap.keySet()) {
					fieldMap.put(annotMap.get(key).displayName(), key);
				}
			}
		}

		// Walks the header cells from the first and stops at the first blank one, so columns after
		// a gap are never read. Without a header, each key is Columns plus the index, e.g.
		// Columns0, Columns1, and every column's type is Object.
		for (short i = 0; i < firstRow.getLastCellNum(); i++) {
			Object firstObj = getValueByType(firstRow.getCell(i), String.class);
			String firstStr = firstObj == null ? "" : firstObj.toString();

			if (EvString.isEmpty(firstStr)) {
				break;
			}

			// Header text that is already used as a key keeps this positional name; for example, a
			// second Name header in column 3 becomes Columns3 and does not overwrite the first.
			String colName = "Columns" + i;
			Class<?> colType = Object.class;
			if (isHaveHeader) {
				if (!EvString.isEmpty(firstStr) && !columnNameMap.containsKey(firstStr)) {
					colName = firstStr;
				}
				// When the header matches an annotated display name, the column takes the field's
				// name and declared type, so its values are converted to that type; a missing
				// field is logged and the type stays Object.
				if (fieldMap != null && fieldMap.containsKey(colName)) {
					colName = fieldMap.get(colName);
					try {
						colType = jrsfViewModel.getDeclaredField(colName).getType();
					} catch (NoSuchFieldException e) {
						EvLog.error(e);
					}
				}
			}
			columnNameMap.put(colName, colType);
			columnIndexMap.put(colName, i);
		}
		if (isHaveOutlineLevel) {
			columnNameMap.put(ImportParamColumnName.OutlineLevel.toString(), Integer.class);
			// The index is one past the last header cell, so this cell is normally absent. The
			// real level is written from the row's outline level below.
			columnIndexMap.put(ImportParamColumnName.OutlineLevel.toString(), firstRow.getLastCellNum());
		}

		if (isHaveHeader) {
			beginIndex++;
		}
		// Reading stops at the first missing row, or at the first row whose mapped cells are all
		// absent or blank, so anything below such a gap is ignored.
		for (int i = beginIndex; i <= sheet.getLastRowNum(); i++) {
			if (sheet.getRow(i) == null) {
				break;
			}
			Map<String, Object> row = new HashMap<String, Object>();
			boolean hasValue = false;
			for (String colName : columnIndexMap.keySet()) {
				Cell cell = sheet.getRow(i).getCell(columnIndexMap.get(colName));
				Object obj = cell == null ? null : getValueByType(cell, columnNameMap.get(colName));
				row.put(colName, obj);
				// A cell holding an empty string still counts as a value; only missing cells and
				// BLANK cells do not.
				if (cell != null && cell.getCellTypeEnum() != CellType.BLANK) {
					hasValue = true;
				}
			}
			if (isHaveOutlineLevel) {
				// Stored as a Short taken straight from the row, without going through
				// getValueByType.
				short llevel = (short) sheet.getRow(i).getOutlineLevel();
				row.put(ImportParamColumnName.OutlineLevel.toString(), llevel);
			}
			// The outline level does not count toward hasValue, so a row whose cells are all blank
			// ends reading even if it is outlined.
			if (!hasValue) {
				break;
			}
			list.add(row);
		}
		return list;
	}

	/**
	 * Reads the raw cell value and converts it to clazz with JrsfConvertUtils; header cells are
	 * read with String.class.
	 */
	private static Object getValueByType(Cell cell, Class<?> clazz) {
		return JrsfConvertUtils.convertObj(getCellValue(cell), clazz);
	}

	/**
	 * 获取cell中的值
	 * 
	 * @param cell
	 * @return
	 */
	private static Object getCellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		// A numeric cell whose format string contains H or Y, in any letter case, is returned as a
		// Date. Other numeric cells return the text the formatter would display; for example,
		// 1234.5 under the format #,##0.00 gives 1,234.50, and a format such as mm/dd, which has
		// neither letter, also comes back as text.
		CellType ct = cell.getCellTypeEnum();
		if (ct.equals(CellType.BLANK)) {
			return "";
		}
		if (ct.equals(CellType.BOOLEAN)) {
			return cell.getBooleanCellValue();
		} else if (ct.equals(CellType.NUMERIC)) {
			String dateStyle = cell.getCellStyle().getDataFormatString().toUpperCase();// 获取单元格值类型
			if (dateStyle.contains("H") || dateStyle.contains("Y")) {
				return cell.getDateCellValue();
			} else {
				return new HSSFDataFormatter().formatCellValue(cell);
			}
		} else if (ct.equals(CellType.STRING)) {
			return cell.getStringCellValue();
		} else if (ct.equals(CellType.ERROR)) {
			// Error cells yield the byte error code, not its text.
			return cell.getErrorCellValue();
		} else if (ct.equals(CellType.FORMULA)) {
			// A formula cell first tries its cached numeric result and falls back to the string
			// result when that read throws.
			try {
				return cell.getNumericCellValue();
			} catch (Exception ex) {
				return cell.getStringCellValue();
			}
		} else {
			return cell.getStringCellValue();
		}
	}

	/**
	 * Date values also take dateStyle, so they display as dates rather than serial numbers.
	 * Integer, Double, Float and Boolean values keep their numeric or boolean cell type, while
	 * Long and any other type is written as text through toString. A null value leaves the cell
	 * unset.
	 */
	private static void setCellValue(Workbook workbook, Cell cell, Object obj, CellStyle dateStyle) {
		if (obj != null) {
			if (obj instanceof Date) {
				cell.setCellStyle(dateStyle);
				cell.setCellValue((Date) obj);
			} else if (obj instanceof Integer) {
				cell.setCellValue((int) obj);
			} else if (obj instanceof Double) {
				cell.setCellValue((double) obj);
			} else if (obj instanceof Float) {
				cell.setCellValue((float) obj);
			} else if (obj instanceof Boolean) {
				cell.setCellValue((boolean) obj);
			} else {
				cell.setCellValue(obj.toString());
			}
		}
	}

	/**
	 * Builds the file, reads it into base64 together with its name and the type taken from
	 * fileName, then deletes the whole temp folder in finally, so afterwards only the returned
	 * model holds the data. Returns null on failure or when no workbook could be built.
	 */
	public static FileViewModel mapToExcel(Map<String, List<Map<String, Object>>> map, String fileName) {
		FileViewModel backFileViewModel = null;
		File fileDir = null;
		try {
			File file = mapToExcelFile(map, fileName);
			if (file != null && file.exists()) {
				fileDir = file.getParentFile();
				backFileViewModel = new FileViewModel();
				backFileViewModel.setBase64(EvCommonTool.fileToBase64(file.getAbsolutePath()));
				backFileViewModel.setFileName(file.getName());
				backFileViewModel.setFileType(EvCommonTool.getFileType(fileName));
			} else {
				return null;
			}
		} catch (Exception ex) {
			EvLog.error(ex);
			return null;
		} finally {
			if (fileDir != null) {
				EvCommonTool.deleteFileOrDire(fileDir.getAbsolutePath());
			}
		}

		return backFileViewModel;
	}

	/**
	 * Each call writes into a new folder named by a UUID under the temp path, so concurrent
	 * exports that share a fileName do not collide. mapToExcel deletes that folder; any other
	 * caller is left holding it.
	 */
	public static File mapToExcelFile(Map<String, List<Map<String, Object>>> map, String fileName) {
		Workbook workbook = mapToWorkbook(map, fileName);
		if (workbook == null) {
			return null;
		}
		File fileDir = new File(EvCommonTool.getTempPath() + EvString.getUUID() + "/");
		File file = new File(fileDir.getAbsolutePath() + "/" + fileName);
		OutputStream os = null;

		try {
			if (!fileDir.exists()) {
				// mkdir creates only the last folder level, so the temp path itself must already
				// exist.
				fileDir.mkdir();
			}
			os = new FileOutputStream(file);
			workbook.write(os);
			os.flush();
			os.close();
			workbook.close();
		} catch (Exception ex) {
			EvLog.error(ex);
			return null;
		} finally {
			// Also on error; the streaming workbook's temp files go as well.
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(workbook);
			if (workbook instanceof SXSSFWorkbook) {
				((SXSSFWorkbook) workbook).dispose();
			}
		}

		return file;
	}

	/**
	 * The extension is matched ignoring case: xlsx uses the streaming SXSSFWorkbook and xls uses
	 * HSSFWorkbook. Any other extension, or a null or empty map, gives null. The caller's map is
	 * changed: each list longer than excelSheetSize is removed and replaced by entries named
	 * table_1, table_2 and so on.
	 */
	public static Workbook mapToWorkbook(Map<String, List<Map<String, Object>>> map, String fileName) {

		Workbook workbook = null;
		String fileExt = EvCommonTool.getFileType(fileName).toLowerCase();
		if (ExcelType.xlsx.name().equals(fileExt)) {
			workbook = new SXSSFWorkbook();
		} else if (ExcelType.xls.name().equals(fileExt)) {
			workbook = new HSSFWorkbook();
		}
		if (workbook == null || map == null || map.size() == 0) {
			return null;
		}
		// tableNames fixes the sheet order: tables that are not split keep their place, and split
		// parts are added at the end.
		List<String> tableNames = map.keySet().stream().collect(Collectors.toList());
		// 遍历键的副本，因为循环中会修改map
		for (String table : new ArrayList<String>(map.keySet())) {
			List<Map<String, Object>> list = map.get(table);
			if (list != null && list.size() > excelSheetSize) {
				map.remove(table);
				tableNames.remove(table);

				// With 60000 rows per sheet, a table Orders with 130000 rows becomes Orders_1
				// (rows 0 to 59999), Orders_2 (60000 to 119999) and Orders_3 (120000 to 129999).
				// Each part is a subList view over the original list.
				int index = 1;
				int startIndex = 0;
				int endIndex = 0;
				while (startIndex < list.size()) {
					endIndex = startIndex + excelSheetSize;
					if (endIndex > list.size()) {
						endIndex = list.size();
					}
					List<Map<String, Object>> childList = list.subList(startIndex, endIndex);
					String tName = table + "_" + index++;
					tableNames.add(tName);
					map.put(tName, childList);
					startIndex = endIndex;
				}
			}
		}

		for (String table : tableNames) {
			List<Map<String, Object>> list = map.get(table);
			// Every table gets a sheet with an empty first row, even when its list is null or
			// empty.
			Sheet sheet = workbook.createSheet(table);

			int rowIndex = 0;
			Row firstRow = sheet.createRow(rowIndex++);
			if (list == null || list.size() <= 0) {
				continue;
			}
			int colIndex = 0;
			// The header and the column widths come from the first map's keys, and later rows are
			// written in their own key order, so every map should iterate its keys in the same
			// order as the first.
			Map<String, Object> rowMap = list.get(0);
			if (rowMap == null) {
				break;
			}

			// One date style is created per sheet and shared by all Date cells on that sheet.
			CellStyle dateStyle = getDateColumnStyle(workbook);
			for (String colName : rowMap.keySet()) {
				Cell cell = firstRow.createCell(colIndex++);
				setCellValue(workbook, cell, colName, dateStyle);
				cell.setCellStyle(getColumnTopStyle(workbook));
			}
			setSheetColumnFit(sheet, rowMap);
			for (Map<String, Object> row : list) {
				colIndex = 0;
				Row row1 = sheet.createRow(rowIndex++);
				if (row == null) {
					break;
				}
				for (String colName : row.keySet()) {
					Cell cell1 = row1.createCell(colIndex++);
					setCellValue(workbook, cell1, row.get(colName), dateStyle);
				}
			}
		}
		return workbook;
	}

	/**
	 * Widths come from the header text only: the caption's byte length in the platform default
	 * charset, times 256. For example, for the caption Amount, (int)(6 + 0.72) is 6, giving 1536.
	 * A Date column is raised to at least 4500.
	 */
	private static void setSheetColumnFit(Sheet sheet, Map<String, Object> data) {
		int index = 0;
		for (String caption : data.keySet()) {
			Object value = data.get(caption);
			int columnWidth = (int) (caption.getBytes().length + 0.72) * 256;
			if (value instanceof java.util.Date && columnWidth < 4500) {
				columnWidth = 4500;
			}
			sheet.setColumnWidth(index, columnWidth);
			index++;
		}
	}

	/**
	 * 指定列宽度自适应
	 * 
	 * @param sheet 工作簿
	 * @param colCount - 要改变的列所占的列数
	 */
	private static void setSheetColumnFit(Sheet sheet, int colCount) {

		int columnWidth; // 列宽
		int rowNum; // 行下标
		int length; // 每一个单元格的文字总数

		// Starts from each column's current width in characters and widens it to the byte length
		// of the longest STRING cell across all rows; other cell types are ignored. Example: a
		// width of 2560 gives 10, a 14-byte string raises it to 14, and the result is (14 + 0.72)
		// * 256 = 3768.
		for (int columnNum = 0; columnNum < colCount; columnNum++) {

			// 获得指定列下的所有列宽
			columnWidth = sheet.getColumnWidth(columnNum) / 256;

			for (rowNum = 0; rowNum <= sheet.getLastRowNum(); rowNum++) {
				// 如果当前行不存在就向下进行
				if (sheet.getRow(rowNum) == null)
					continue;
				// 获得指定行
				Row currentRow = sheet.getRow(rowNum);
				// 如果指定处的单元格是空的话，那么就向下进行 否则就取出数据
				if (currentRow.getCell(columnNum) != null) {
					// 获得该单元格
					Cell currentCell = currentRow.getCell(columnNum);

					if (currentCell.getCellTypeEnum() == CellType.STRING) {
						// 获得该单元格的数据长度
						length = currentCell.getStringCellValue().getBytes().length;
						// 如果得到的长度大于之前获得的长度 把length重新赋值为columnWidth
						if (columnWidth < length) {
							columnWidth = length;
						}
					}
				}
			}
			// 设置列宽
			sheet.setColumnWidth(columnNum, (int) ((columnWidth + 0.72) * 256));
		}
	}

	public static void responseWriteFile(HttpServletResponse response, File file) {
		responseWriteFile(response, file, file.getName());
	}

	/**
	 * Headers are set before any bytes are copied, with Content-Length taken from the file size.
	 * The response stream is not closed here, and copy errors are only logged.
	 */
	public static void responseWriteFile(HttpServletResponse response, File file, String fileName) {
		byte[] buffer = new byte[2048];
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try {
			int fileSize = (int) (file.length());
			setResponseHeader(response, fileName, fileSize);

			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			OutputStream os = response.getOutputStream();
			int i = bis.read(buffer);
			while (i != -1) {
				os.write(buffer, 0, i);
				i = bis.read(buffer);
			}
		} catch (Exception ex) {
			EvLog.error(ex);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ex) {
					EvLog.error(ex);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					EvLog.error(ex);
				}
			}
		}
	}

	public static void responseWriteString(HttpServletResponse response, String data) {
		try {
			// reset discards headers and buffered body that were already set, so it must run
			// before the response is committed. A null data value makes getBytes throw; the
			// exception is logged and nothing is written.
			response.reset();
			response.setHeader("content-type", "application/json;charset=UTF-8");
			OutputStream outputStream = response.getOutputStream();
			byte[] dataByteArr = data.getBytes("UTF-8");
			outputStream.write(dataByteArr);
		} catch (Exception ex) {
			EvLog.error(ex);
		}
	}

	public static void setResponseHeader(HttpServletResponse response, String fileName, int fileSize) {
		try {
			response.reset();
			response.setContentType("application/msexcel;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			// Encoding the name lets non-ASCII names pass in the header; URLEncoder turns spaces
			// into plus signs, e.g. my report.xlsx becomes my+report.xlsx.
			fileName = URLEncoder.encode(fileName, "UTF-8");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			response.addHeader("Pargam", "no-cache");
			response.addHeader("Cache-Control", "no-cache");
			response.setIntHeader("Content-Length", fileSize);
		} catch (Exception ex) {
			EvLog.error(ex);
		}
	}

	/**
	 * Creates a new style on each call, using the data-format index held in exportDateFormat.
	 */
	private static CellStyle getDateColumnStyle(Workbook workbook) {
		CellStyle styledate = workbook.createCellStyle();
		styledate.setDataFormat((short) exportDateFormat);
		return styledate;
	}

	private static CellStyle getColumnTopStyle(Workbook workbook) {
		// 设置字体
		Font font = workbook.createFont();
		// 设置字体大小
		font.setFontHeightInPoints((short) 11);
		// 字体加粗
		font.setBold(true);
		// 设置字体名字
		font.setFontName("宋体");
		// 设置样式
		CellStyle style = workbook.createCellStyle();
		// 在样式用应用设置的字体
		style.setFont(font);
		// 设置水平对齐的样式为居中对齐;
		style.setAlignment(HorizontalAlignment.CENTER);
		// 设置垂直对齐的样式为居中对齐;
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		style.setFillBackgroundColor((short) 0xFC);

		return style;
	}

}
