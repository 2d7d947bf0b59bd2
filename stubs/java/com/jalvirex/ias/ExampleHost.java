// Stand-in (替身) for the IAS application server, which can't be had: it runs one function
// class on a function number and fields, the way the server calls it, and prints the response.
package com.jalvirex.ias;

import com.jalvirex.server.Function;
import com.jalvirex.server.IASContext;
import com.jalvirex.server.IASRequest;
import com.jalvirex.server.IASResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用法：ExampleHost <功能类> <功能号> [字段名=值 ...]
 */
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("用法：ExampleHost <功能类> <功能号> [字段名=值 ...]");
            System.exit(2);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            fields.put(eq < 0 ? args[i] : args[i].substring(0, eq), eq < 0 ? "" : args[i].substring(eq + 1));
        }
        Function function = (Function) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Response response = new Response();
        function.invoke(new Context(new Request(Integer.parseInt(args[1]), 0, fields), response));
        System.out.print(response);
    }

    /**
     * 请求：字段按给定顺序保存
     */
    public static class Request implements IASRequest {
        private int funcNo;
        private int branchNo;
        private List<String> names;
        private Map<String, String> fields;

        public Request(int funcNo, int branchNo, Map<String, String> fields) {
            this.funcNo = funcNo;
            this.branchNo = branchNo;
            this.fields = fields;
            this.names = new ArrayList<String>(fields.keySet());
        }

        public int getFuncNo() {
            return funcNo;
        }

        public int getBranchNo() {
            return branchNo;
        }

        public int getFieldCount() {
            return names.size();
        }

        public String getFieldName(int index) {
            return names.get(index);
        }

        public String getFieldValue(String name) {
            return fields.get(name);
        }
    }

    /**
     * 结果集：名称、字段和按行的值
     */
    public static class DataSet {
        private String name = "";
        private List<String> fields = new ArrayList<String>();
        private List<String> values = new ArrayList<String>();

        public String getName() {
            return name;
        }

        public List<String> getFields() {
            return fields;
        }

        public List<List<String>> getRows() {
            List<List<String>> rows = new ArrayList<List<String>>();
            for (int i = 0; fields.size() > 0 && i < values.size(); i += fields.size()) {
                rows.add(values.subList(i, Math.min(i + fields.size(), values.size())));
            }
            return rows;
        }
    }

    /**
     * 应答：错误号、错误信息和按顺序保存的结果集
     */
    public static class Response implements IASResponse {
        private int errorNo;
        private String errorInfo;
        private List<DataSet> dataSets = new ArrayList<DataSet>();

        public void setErrorNo(int errorNo) {
            this.errorNo = errorNo;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public void newDataSet() {
            dataSets.add(new DataSet());
        }

        public void setDataSetName(String name) {
            current().name = name;
        }

        public void addField(String name) {
            current().fields.add(name);
        }

        public void addValue(String value) {
            current().values.add(value);
        }

        public void clear() {
            errorNo = 0;
            errorInfo = null;
            dataSets.clear();
        }

        private DataSet current() {
            return dataSets.get(dataSets.size() - 1);
        }

        public int getErrorNo() {
            return errorNo;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        public List<DataSet> getDataSets() {
            return dataSets;
        }

        /**
         * 错误号|错误信息，然后每个结果集：名称、字段行、每行的值，以|分隔
         */
        @Override
        public String toString() {
            StringBuilder out = new StringBuilder(errorNo + "|" + errorInfo + "\n");
            for (DataSet dataSet : dataSets) {
                out.append(dataSet.name).append('\n').append(String.join("|", dataSet.fields)).append('\n');
                for (List<String> row : dataSet.getRows()) {
                    out.append(String.join("|", row)).append('\n');
                }
            }
            return out.toString();
        }
    }

    /**
     * 上下文：请求和应答
     */
    public static class Context implements IASContext {
        private IASRequest request;
        private IASResponse response;

        public Context(IASRequest request, IASResponse response) {
            this.request = request;
            this.response = response;
        }

        public IASRequest getRequest() {
            return request;
        }

        public IASResponse getResponse() {
            return response;
        }
    }
}
