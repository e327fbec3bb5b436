/*
 * A select-query grammar for the Oracle-style view queries of XCNF: with clause, set operators,
 * select lists with aliases and expressions, from lists with table aliases, ANSI joins and comma
 * joins, where / connect by / group by / having / order by and subqueries in parentheses.
 * Whitespace and comments go to the hidden channel, so the original text of every rule stays
 * reachable through its tokens' character positions. Bind variables (?, :name, &name, ${name})
 * are accepted wherever an expression is.
 */
grammar PlSql;

options { caseInsensitive = true; }

sql_select_query : select_statement ';'? EOF ;

select_statement : with_clause? subquery order_by_clause? for_update_clause? ;

with_clause : WITH with_item (',' with_item)* ;

with_item : id ('(' id (',' id)* ')')? AS '(' select_statement ')' ;

subquery : subquery_basic (set_operator subquery_basic)* ;

set_operator : UNION ALL? | INTERSECT | MINUS | EXCEPT ;

subquery_basic : query_block | '(' select_statement ')' ;

query_block
  : SELECT (DISTINCT | UNIQUE | ALL)? select_list from_clause? where_clause?
    hierarchical_clause? group_by_clause? having_clause?
  ;

select_list : select_item (',' select_item)* ;

select_item
  : '*'                                      # allColumns
  | (id '.')? id '.' '*'                     # tableAllColumns
  | expr column_alias?                       # exprColumn
  ;

column_alias : AS? id ;

from_clause : FROM table_ref (',' table_ref)* ;

table_ref : table_primary join_clause* ;

table_primary
  : table_name table_alias?                  # namedTable
  | '(' select_statement ')' table_alias?    # subqueryTable
  | '(' table_ref ')'                        # nestedTableRef
  ;

table_name : (schema = id '.')? name = id ('@' id ('.' id)*)? ;

table_alias : AS? id ;

join_clause
  : (INNER | CROSS | NATURAL? (LEFT | RIGHT | FULL) OUTER?)? JOIN table_primary
    (ON condition | USING '(' id (',' id)* ')')?
  ;

where_clause : WHERE condition ;

hierarchical_clause
  : START WITH condition CONNECT BY NOCYCLE? condition
  | CONNECT BY NOCYCLE? condition (START WITH condition)?
  ;

group_by_clause : GROUP BY expr (',' expr)* ;

having_clause : HAVING condition ;

order_by_clause : ORDER SIBLINGS? BY order_item (',' order_item)* ;

order_item : expr (ASC | DESC)? (NULLS (FIRST | LAST))? ;

for_update_clause : FOR UPDATE (OF expr (',' expr)*)? (NOWAIT | WAIT NUMBER)? ;

condition
  : NOT condition
  | condition AND condition
  | condition OR condition
  | predicate
  ;

predicate
  : expr comparison_operator (ANY | SOME | ALL)? expr
  | expr NOT? IN '(' (select_statement | expr (',' expr)*) ')'
  | expr NOT? BETWEEN expr AND expr
  | expr NOT? LIKE expr (ESCAPE expr)?
  | expr IS NOT? NULL
  | EXISTS '(' select_statement ')'
  | '(' condition ')'
  | expr
  ;

comparison_operator : '=' | '<>' | '!=' | '^=' | '<' | '>' | '<=' | '>=' ;

expr
  : primary
  | ('+' | '-' | PRIOR) expr
  | expr ('*' | '/') expr
  | expr ('+' | '-' | '||') expr
  ;

primary
  : literal
  | BIND_VARIABLE
  | '(' select_statement ')'
  | '(' expr (',' expr)* ')'
  | case_expression
  | function_call
  | id ('.' id)* OUTER_JOIN_MARK?
  ;

literal
  : NUMBER
  | STRING
  | NULL
  | (DATE | TIMESTAMP) STRING
  | INTERVAL STRING id ('(' NUMBER ')')? (TO id ('(' NUMBER ')')?)?
  ;

case_expression : CASE expr? (WHEN condition THEN expr)+ (ELSE expr)? END ;

function_call
  : id ('.' id)* '(' function_arguments? ')' within_group_clause? keep_clause? over_clause?
  ;

function_arguments
  : '*'
  | (DISTINCT | UNIQUE | ALL)? function_argument (',' function_argument)*
  ;

function_argument
  : condition (AS type_spec | FROM expr)?
  | (LEADING | TRAILING | BOTH) expr? FROM expr
  ;

type_spec : id+ ('(' (NUMBER | '*') (',' NUMBER)? id? ')')? ;

within_group_clause : WITHIN GROUP '(' order_by_clause ')' ;

keep_clause : KEEP '(' id (FIRST | LAST) order_by_clause ')' ;

over_clause
  : OVER '(' (PARTITION BY expr (',' expr)*)? order_by_clause? windowing_clause? ')'
  ;

windowing_clause : (ROWS | RANGE) (BETWEEN window_bound AND window_bound | window_bound) ;

window_bound : UNBOUNDED (PRECEDING | FOLLOWING) | CURRENT ROW | expr (PRECEDING | FOLLOWING) ;

/* Keywords that may also name a column, table, alias or function. */
id
  : IDENTIFIER | QUOTED_IDENTIFIER
  | FIRST | LAST | NULLS | OVER | PARTITION | WITHIN | KEEP | ROWS | RANGE | UNBOUNDED
  | PRECEDING | FOLLOWING | CURRENT | ROW | LEADING | TRAILING | BOTH | DATE | TIMESTAMP
  | INTERVAL | ESCAPE | SIBLINGS | NOCYCLE | NOWAIT | WAIT | TO | SOME
  ;

ALL : 'all' ;
AND : 'and' ;
ANY : 'any' ;
AS : 'as' ;
ASC : 'asc' ;
BETWEEN : 'between' ;
BOTH : 'both' ;
BY : 'by' ;
CASE : 'case' ;
CONNECT : 'connect' ;
CROSS : 'cross' ;
CURRENT : 'current' ;
DATE : 'date' ;
DESC : 'desc' ;
DISTINCT : 'distinct' ;
ELSE : 'else' ;
END : 'end' ;
ESCAPE : 'escape' ;
EXCEPT : 'except' ;
EXISTS : 'exists' ;
FIRST : 'first' ;
FOLLOWING : 'following' ;
FOR : 'for' ;
FROM : 'from' ;
FULL : 'full' ;
GROUP : 'group' ;
HAVING : 'having' ;
IN : 'in' ;
INNER : 'inner' ;
INTERSECT : 'intersect' ;
INTERVAL : 'interval' ;
IS : 'is' ;
JOIN : 'join' ;
KEEP : 'keep' ;
LAST : 'last' ;
LEADING : 'leading' ;
LEFT : 'left' ;
LIKE : 'like' ;
MINUS : 'minus' ;
NATURAL : 'natural' ;
NOCYCLE : 'nocycle' ;
NOT : 'not' ;
NOWAIT : 'nowait' ;
NULL : 'null' ;
NULLS : 'nulls' ;
OF : 'of' ;
ON : 'on' ;
OR : 'or' ;
ORDER : 'order' ;
OUTER : 'outer' ;
OVER : 'over' ;
PARTITION : 'partition' ;
PRECEDING : 'preceding' ;
PRIOR : 'prior' ;
RANGE : 'range' ;
RIGHT : 'right' ;
ROW : 'row' ;
ROWS : 'rows' ;
SELECT : 'select' ;
SIBLINGS : 'siblings' ;
SOME : 'some' ;
START : 'start' ;
THEN : 'then' ;
TIMESTAMP : 'timestamp' ;
TO : 'to' ;
TRAILING : 'trailing' ;
UNBOUNDED : 'unbounded' ;
UNION : 'union' ;
UNIQUE : 'unique' ;
UPDATE : 'update' ;
USING : 'using' ;
WAIT : 'wait' ;
WHEN : 'when' ;
WHERE : 'where' ;
WITH : 'with' ;
WITHIN : 'within' ;

OUTER_JOIN_MARK : '(' [ \t\r\n]* '+' [ \t\r\n]* ')' ;
BIND_VARIABLE : '?' | ':' [\p{L}\p{N}_]+ | '&' '&'? [\p{L}_] [\p{L}\p{N}_]* | '${' ~[}]* '}' ;
NUMBER : ([0-9]+ ('.' [0-9]*)? | '.' [0-9]+) ('e' [+-]? [0-9]+)? ;
STRING : 'n'? '\'' (~'\'' | '\'\'')* '\'' ;
QUOTED_IDENTIFIER : '"' (~'"' | '""')+ '"' ;
IDENTIFIER : [\p{L}_] [\p{L}\p{N}_$#]* ;

LINE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN) ;
BLOCK_COMMENT : '/*' .*? '*/' -> channel(HIDDEN) ;
WS : [ \t\r\n\f]+ -> channel(HIDDEN) ;
